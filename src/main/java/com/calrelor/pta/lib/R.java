package com.calrelor.pta.lib;

public final class R {
    public static final class anim {
        public static final int fading_in=0x7f040005;
        public static final int fading_out=0x7f040006;
        public static final int lib_slide_left_in=0x7f04000e;
        public static final int lib_slide_left_out=0x7f04000f;
        public static final int lib_slide_right_in=0x7f040010;
        public static final int lib_slide_right_out=0x7f040011;
        public static final int push_bottom_in=0x7f040012;
        public static final int push_bottom_out=0x7f040013;
        public static final int push_up_in=0x7f040014;
        public static final int push_up_out=0x7f040016;
        public static final int slide_down_out=0x7f040018;
        public static final int slide_up_in=0x7f040019;
        public static final int zoom_enter=0x7f04001b;
        public static final int zoom_exit=0x7f04001c;
    }
    public static final class attr {
        public static final int allowSingleTap=0x7f01001e;
        public static final int animateOnClick=0x7f01001f;
        public static final int bottomOffset=0x7f01001c;
        public static final int bu_arrow=0x7f010008;
        public static final int bu_bg=0x7f01000b;
        public static final int bu_del=0x7f01000c;
        public static final int bu_dis=0x7f010006;
        public static final int bu_img=0x7f010007;
        public static final int bu_label=0x7f010005;
        public static final int bu_icon=0x7f010009;
        public static final int bu_value=0x7f01000a;
        public static final int content=0x7f01001b;
        public static final int corner_radius=0x7f01000d;
        public static final int default_prefix=0x7f010003;
        public static final int direction=0x7f010019;
        public static final int edit_clear=0x7f010016;
        public static final int edit_color=0x7f010013;
        public static final int edit_hint=0x7f010012;
        public static final int edit_inputType=0x7f010018;
        public static final int edit_left_icon=0x7f010015;
        public static final int edit_lines=0x7f010017;
        public static final int edit_size=0x7f010011;
        public static final int edit_text=0x7f010014;
        public static final int handle=0x7f01001a;
        public static final int icon_default=0x7f010001;
        public static final int lable_color=0x7f01000f;
        public static final int lable_size=0x7f01000e;
        public static final int lable_text=0x7f010010;
        public static final int orientation=0x7f010000;
        public static final int showbackgroud=0x7f010002;
        public static final int textColor=0x7f010004;
        public static final int topOffset=0x7f01001d;
    }
    public static final class bool {
        /**  是否支持android 3 及以上 
         */
        public static final int api11=0x7f060000;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f0700a9;
        public static final int actionbar_background_item_pressed_end=0x7f0700ab;
        public static final int actionbar_background_item_pressed_start=0x7f0700aa;
        public static final int actionbar_background_start=0x7f0700a8;
        public static final int actionbar_separator=0x7f0700a6;
        public static final int actionbar_title=0x7f0700a7;
        public static final int aliceblue=0x7f070034;
        public static final int antiquewhite=0x7f07002a;
        public static final int aqua=0x7f070089;
        public static final int aquamarine=0x7f07006b;
        public static final int azure=0x7f070032;
        public static final int background=0x7f070004;
        public static final int beige=0x7f07002f;
        public static final int bisque=0x7f070015;
        public static final int black=0x7f070098;
        public static final int blanchedalmond=0x7f070013;
        public static final int blue=0x7f070094;
        public static final int blueviolet=0x7f070063;
        public static final int brown=0x7f070058;
        public static final int burlywood=0x7f07003c;
        public static final int cadetblue=0x7f070078;
        public static final int chartreuse=0x7f07006c;
        public static final int chocolate=0x7f070047;
        public static final int coral=0x7f07001f;
        public static final int cornflowerblue=0x7f070077;
        public static final int cornsilk=0x7f07000f;
        public static final int count_color=0x7f0700b2;
        public static final int crimson=0x7f07003f;
        public static final int cyan=0x7f07008a;
        public static final int darkblue=0x7f070096;
        public static final int darkcyan=0x7f070090;
        public static final int darkgoldenrod=0x7f07004f;
        public static final int darkgray=0x7f070056;
        public static final int darkgreen=0x7f070093;
        public static final int darkgrey=0x7f070057;
        public static final int darkkhaki=0x7f07004c;
        public static final int darkmagenta=0x7f070061;
        public static final int darkolivegreen=0x7f070079;
        public static final int darkorange=0x7f07001e;
        public static final int darkorchid=0x7f07005a;
        public static final int darkred=0x7f070062;
        public static final int darksalmon=0x7f070039;
        public static final int darkseagreen=0x7f07005f;
        public static final int darkslateblue=0x7f07007c;
        public static final int darkslategray=0x7f070082;
        public static final int darkslategrey=0x7f070083;
        public static final int darkturquoise=0x7f07008e;
        public static final int darkviolet=0x7f07005c;
        public static final int deeppink=0x7f070023;
        public static final int deepskyblue=0x7f07008f;
        public static final int dimgray=0x7f070074;
        public static final int dimgrey=0x7f070075;
        public static final int dodgerblue=0x7f070087;
        public static final int edithint_gray=0x7f0700a3;
        public static final int firebrick=0x7f070050;
        public static final int float_shower_above=0x7f0700b9;
        public static final int float_shower_below=0x7f0700ba;
        public static final int floralwhite=0x7f07000d;
        public static final int focus_color=0x7f0700be;
        public static final int forestgreen=0x7f070085;
        public static final int fuchsia=0x7f070024;
        public static final int gainsboro=0x7f07003e;
        public static final int ghostwhite=0x7f07002c;
        public static final int gold=0x7f070019;
        public static final int goldenrod=0x7f070041;
        public static final int gray=0x7f070066;
        public static final int gray_333333=0x7f07009c;
        public static final int gray_3c3c3c=0x7f07009a;
        public static final int gray_444444=0x7f07009e;
        public static final int gray_666666=0x7f07009f;
        public static final int gray_777777=0x7f0700a0;
        public static final int gray_878686=0x7f0700a2;
        public static final int gray_999999=0x7f0700a1;
        public static final int gray_f2f2f2=0x7f07009d;
        public static final int gray_ff3c3c3c=0x7f07009b;
        public static final int green=0x7f070092;
        public static final int greenyellow=0x7f070054;
        public static final int grey=0x7f070067;
        public static final int honeydew=0x7f070033;
        public static final int hotpink=0x7f070020;
        public static final int important_color=0x7f0700ad;
        public static final int important_contrast_color=0x7f0700ae;
        public static final int indianred=0x7f070049;
        public static final int indigo=0x7f07007a;
        public static final int ivory=0x7f070009;
        public static final int khaki=0x7f070035;
        public static final int lavender=0x7f07003a;
        public static final int lavenderblush=0x7f070011;
        public static final int lawngreen=0x7f07006d;
        public static final int lemonchiffon=0x7f07000e;
        public static final int lightblack=0x7f0700bc;
        public static final int lightblue=0x7f070055;
        public static final int lightcoral=0x7f070036;
        public static final int lightcyan=0x7f07003b;
        public static final int lightgoldenrodyellow=0x7f070028;
        public static final int lightgray=0x7f070044;
        public static final int lightgreen=0x7f07005e;
        public static final int lightgrey=0x7f070045;
        public static final int lightpink=0x7f07001b;
        public static final int lightransparent=0x7f070002;
        public static final int lightsalmon=0x7f07001d;
        public static final int lightseagreen=0x7f070086;
        public static final int lightskyblue=0x7f070064;
        public static final int lightslategray=0x7f07006f;
        public static final int lightsteelblue=0x7f070052;
        public static final int lightyellow=0x7f07000a;
        public static final int lime=0x7f07008c;
        public static final int limegreen=0x7f070081;
        public static final int linen=0x7f070029;
        public static final int list_divider=0x7f0700bd;
        public static final int magenta=0x7f070025;
        public static final int maroon=0x7f07006a;
        public static final int mediumaquamarine=0x7f070076;
        public static final int mediumblue=0x7f070095;
        public static final int mediumorchid=0x7f07004e;
        public static final int mediumpurple=0x7f07005d;
        public static final int mediumseagreen=0x7f070080;
        public static final int mediumslateblue=0x7f07006e;
        public static final int mediumspringgreen=0x7f07008d;
        public static final int mediumturquoise=0x7f07007b;
        public static final int mediumvioletred=0x7f07004a;
        public static final int midnightblue=0x7f070088;
        public static final int mintcream=0x7f07002d;
        public static final int mistyrose=0x7f070014;
        public static final int moccasin=0x7f070016;
        public static final int navajowhite=0x7f070017;
        public static final int navy=0x7f070097;
        public static final int notice_dialog_buttom=0x7f0700b7;
        public static final int notice_dialog_buttom_pressed=0x7f0700b8;
        public static final int notice_dialog_conent=0x7f0700b6;
        public static final int notice_page=0x7f0700ac;
        public static final int null_fill=0x7f0700b0;
        public static final int oldlace=0x7f070027;
        public static final int olive=0x7f070068;
        public static final int olivedrab=0x7f070072;
        public static final int orange=0x7f07001c;
        public static final int orangered=0x7f070022;
        public static final int orchid=0x7f070042;
        public static final int palegoldenrod=0x7f070037;
        public static final int palegreen=0x7f07005b;
        public static final int paleturquoise=0x7f070053;
        public static final int palevioletred=0x7f070040;
        public static final int papayawhip=0x7f070012;
        public static final int peachpuff=0x7f070018;
        public static final int peru=0x7f070048;
        public static final int pink=0x7f07001a;
        public static final int pls_talk_normal=0x7f070006;
        public static final int plum=0x7f07003d;
        public static final int powderblue=0x7f070051;
        public static final int purple=0x7f070069;
        public static final int red=0x7f070026;
        public static final int rosybrown=0x7f07004d;
        public static final int royalblue=0x7f07007e;
        public static final int saddlebrown=0x7f070060;
        public static final int salmon=0x7f07002b;
        public static final int sandybrown=0x7f070031;
        public static final int seagreen=0x7f070084;
        public static final int search_hint=0x7f070007;
        public static final int seashell=0x7f070010;
        public static final int sienna=0x7f070059;
        public static final int silver=0x7f07004b;
        public static final int skyblue=0x7f070065;
        public static final int slateblue=0x7f070073;
        public static final int slategray=0x7f070070;
        public static final int slategrey=0x7f070071;
        public static final int smiley=0x7f0700b1;
        public static final int snow=0x7f07000c;
        public static final int springgreen=0x7f07008b;
        public static final int steelblue=0x7f07007d;
        public static final int tan=0x7f070046;
        public static final int teal=0x7f070091;
        public static final int text=0x7f070005;
        public static final int text_color_black=0x7f0700b3;
        public static final int text_color_blue=0x7f0700b5;
        public static final int text_color_lightblue=0x7f0700af;
        public static final int text_color_white=0x7f0700b4;
        public static final int text_info=0x7f070003;
        public static final int thirty_transparent_black=0x7f0700a5;
        public static final int thistle=0x7f070043;
        public static final int title_bar_bg=0x7f070099;
        public static final int tomato=0x7f070021;
        public static final int translucent_background=0x7f0700bb;
        public static final int transparent=0x7f070001;
        public static final int transparent_9000=0x7f070000;
        public static final int transparent_background=0x7f0700a4;
        public static final int turquoise=0x7f07007f;
        public static final int violet=0x7f070038;
        public static final int wheat=0x7f070030;
        public static final int white=0x7f070008;
        public static final int whitesmoke=0x7f07002e;
        public static final int yellow=0x7f07000b;
    }
    public static final class dimen {
        public static final int BasicTextSize=0x7f080002;
        public static final int Contact_log_Text_Size=0x7f080007;
        public static final int Contact_small_Text_Size=0x7f080008;
        public static final int LargeTextSize=0x7f080004;
        public static final int SmallTextSize=0x7f080001;
        public static final int SoLargeTextSize=0x7f080005;
        public static final int SoSmallTextSize=0x7f080000;
        public static final int SoSoLargeTextSize=0x7f080006;
        public static final int TitleTextSize=0x7f080003;
        public static final int Welcome_App_Text_Size=0x7f080009;
        /**  按钮的最小值 
         */
        public static final int bu_button_min_height=0x7f08000a;
        /**  按钮的最小宽度 
         */
        public static final int bu_button_min_width=0x7f08000b;
        public static final int bu_line_split_min_height=0x7f08000c;
        public static final int bu_send_subject_btn_height=0x7f08000d;
        public static final int bu_send_subject_btn_width=0x7f08000e;
        public static final int gridMarginBottomRight=0x7f080012;
        public static final int gridMarginTopLeft=0x7f080011;
        public static final int itemBorderWidth=0x7f080010;
        public static final int itemSize=0x7f08000f;
    }
    public static final class drawable {
        public static final int bu_ic_search=0x7f02000b;
        public static final int bu_iphone_alert_alert=0x7f020023;
        public static final int bu_menu_img_cursor=0x7f020028;
        public static final int grid_bg=0x7f0200cc;
        public static final int grid_item_border=0x7f0200cd;
        public static final int ic_pulltorefresh_arrow=0x7f02019d;
        public static final int ic_roundlist_page_bg=0x7f0201ae;
        public static final int ic_translate1x1=0x7f0201db;
        public static final int input_over=0x7f0201e9;
        public static final int item_arrow=0x7f0201ea;
        public static final int item_border=0x7f0201eb;
        public static final int item_press_bg=0x7f0201ec;
        public static final int ptas_edit=0x7f020204;
        public static final int roundlist_body=0x7f02020f;
        public static final int roundlist_head=0x7f020210;
        public static final int roundlist_head_gray=0x7f020211;
        public static final int roundlist_single=0x7f020212;
        public static final int roundlist_tail=0x7f020213;
        public static final int roundlist_tail_gray=0x7f020214;
        public static final int roundlist_tail_inputid=0x7f020215;
        public static final int sd_input_text_color=0x7f020216;
        public static final int switch_box=0x7f02021b;
        public static final int switch_off=0x7f02021c;
        public static final int switch_on=0x7f02021d;
        public static final int textview_input=0x7f020223;
    }
    public static final class id {
        public static final int arrow=0x7f0a0067;
        /**  上下动画 
         */
        public static final int bottomToTop=0x7f0a001e;
        public static final int bottom_loading_btn=0x7f0a0098;
        public static final int bottom_loading_ll=0x7f0a0099;
        public static final int bu_content_rl=0x7f0a007f;
        public static final int bu_count=0x7f0a0082;
        public static final int bu_count_fl=0x7f0a0080;
        public static final int bu_icon=0x7f0a0063;
        public static final int bu_image_grid_view=0x7f0a0062;
        public static final int bu_menu_top_bar=0x7f0a007a;
        public static final int bu_setting_user_detail_name_rl=0x7f0a0065;
        public static final int bu_txt=0x7f0a0064;
        public static final int check_box=0x7f0a0066;
        public static final int chatting_load_progress=0x7f0a0106;
        public static final int clear=0x7f0a005c;
        public static final int common_grid_view=0x7f0a0057;
        public static final int common_listView=0x7f0a003d;
        public static final int date=0x7f0a001b;
        public static final int datetime=0x7f0a001a;
        public static final int dialog_message=0x7f0a0034;
        public static final int dialog_progress_bar=0x7f0a006e;
        public static final int dis=0x7f0a0068;
        public static final int edit=0x7f0a005a;
        public static final int grid=0x7f0a007e;
        public static final int head_arrowImageView=0x7f0a009d;
        public static final int head_contentLayout=0x7f0a009c;
        public static final int head_lastUpdatedTextView=0x7f0a009e;
        public static final int head_progressBar=0x7f0a009a;
        public static final int head_tipsTextView=0x7f0a009b;
        public static final int iv_count=0x7f0a0081;
        public static final int iv_cursor=0x7f0a007c;
        public static final int label=0x7f0a0059;
        public static final int layout_anim=0x7f0a007b;
        /**  左右在动画 
         */
        public static final int leftToRight=0x7f0a001f;
        public static final int loading=0x7f0a0069;
        public static final int loading_root=0x7f0a006d;
        public static final int none=0x7f0a0000;
        public static final int number=0x7f0a0016;
        public static final int numberDecimal=0x7f0a0018;
        public static final int numberSigned=0x7f0a0017;
        public static final int phone=0x7f0a0019;
        /**  左右动画 
         */
        public static final int rightToLeft=0x7f0a001d;
        public static final int root=0x7f0a0058;
        public static final int text=0x7f0a0001;
        public static final int textAutoComplete=0x7f0a0006;
        public static final int textAutoCorrect=0x7f0a0005;
        public static final int textCapCharacters=0x7f0a0002;
        public static final int textCapSentences=0x7f0a0004;
        public static final int textCapWords=0x7f0a0003;
        public static final int textEmailAddress=0x7f0a000b;
        public static final int textEmailSubject=0x7f0a000c;
        public static final int textFilter=0x7f0a0014;
        public static final int textImeMultiLine=0x7f0a0008;
        public static final int textLongMessage=0x7f0a000e;
        public static final int textMultiLine=0x7f0a0007;
        public static final int textNoSuggestions=0x7f0a0009;
        public static final int textPassword=0x7f0a0011;
        public static final int textPersonName=0x7f0a000f;
        public static final int textPhonetic=0x7f0a0015;
        public static final int textPostalAddress=0x7f0a0010;
        public static final int textShortMessage=0x7f0a000d;
        public static final int textUri=0x7f0a000a;
        public static final int textVisiblePassword=0x7f0a0012;
        public static final int textWebEditText=0x7f0a0013;
        public static final int time=0x7f0a001c;
        /**  上下动画 
         */
        public static final int topToBottom=0x7f0a0020;
        public static final int view_pager=0x7f0a007d;
    }
    public static final class layout {
        public static final int bu_common_grid=0x7f03000f;
        public static final int bu_common_list=0x7f030010;
        /**  条目编辑 
         */
        public static final int bu_edit_ui=0x7f030011;
        /**  筛选项 
         */
        public static final int bu_filter_edit_ui=0x7f030013;
        public static final int bu_image_page_gride_view=0x7f030016;
        public static final int bu_img_item=0x7f030017;
        public static final int bu_img_txt_item=0x7f030018;
        public static final int bu_label_check_box=0x7f030019;
        public static final int bu_label_img_arrow=0x7f03001a;
        public static final int bu_label_value_arrow=0x7f03001b;
        /**  进度加载条 
         */
        public static final int bu_loading_view=0x7f03001f;
        public static final int bu_pop_menu=0x7f030025;
        public static final int bu_pop_menu_gridview=0x7f030026;
        public static final int bu_pop_menu_item=0x7f030027;
        public static final int bu_refresh_bottom=0x7f03002d;
        public static final int bu_refresh_head=0x7f03002e;
        public static final int bu_view_page_item=0x7f030034;
        public static final int loading_view=0x7f030063;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int prompt_add=0x7f090016;
        public static final int prompt_agree=0x7f090025;
        public static final int prompt_back=0x7f090002;
        public static final int prompt_bad=0x7f09001d;
        public static final int prompt_blank=0x7f090003;
        public static final int prompt_cancel=0x7f090029;
        public static final int prompt_change_pwd=0x7f09000f;
        public static final int prompt_comment=0x7f09001b;
        public static final int prompt_confirm=0x7f090024;
        public static final int prompt_setting=0x7f090001;
        public static final int prompt_day=0x7f09002e;
        public static final int prompt_delete=0x7f090015;
        public static final int prompt_des=0x7f09001a;
        public static final int prompt_download=0x7f090027;
        public static final int prompt_edit=0x7f090014;
        public static final int prompt_empty=0x7f090020;
        public static final int prompt_filter=0x7f090013;
        public static final int prompt_good=0x7f09001c;
        public static final int prompt_hour=0x7f09002f;
        public static final int prompt_loading=0x7f090031;
        public static final int prompt_login=0x7f09000c;
        public static final int prompt_mins=0x7f090030;
        public static final int prompt_month=0x7f09002d;
        public static final int prompt_new_create=0x7f090012;
        public static final int prompt_next=0x7f09000e;
        public static final int prompt_open=0x7f090023;
        public static final int prompt_over=0x7f090022;
        public static final int prompt_progress=0x7f090018;
        public static final int prompt_re_download=0x7f090028;
        public static final int prompt_recover_pwd=0x7f090010;
        public static final int prompt_register=0x7f09000d;
        public static final int prompt_repeat=0x7f090017;
        public static final int prompt_save=0x7f090011;
        public static final int prompt_search=0x7f09001e;
        public static final int prompt_select=0x7f090021;
        public static final int prompt_select_date=0x7f09002b;
        public static final int prompt_send=0x7f090009;
        public static final int prompt_send_audio=0x7f090019;
        public static final int prompt_send_invate=0x7f09000a;
        public static final int prompt_send_request=0x7f09000b;
        public static final int prompt_setup=0x7f090026;
        public static final int prompt_share=0x7f090008;
        public static final int prompt_sort=0x7f09002a;
        public static final int prompt_tip=0x7f090004;
        public static final int prompt_to=0x7f090032;
        public static final int prompt_to_load=0x7f090005;
        public static final int prompt_to_stop=0x7f090006;
        public static final int prompt_to_bind=0x7f090007;
        public static final int prompt_watch=0x7f09001f;
        public static final int prompt_year=0x7f09002c;
        public static final int push_to_refresh_pull_label=0x7f090034;
        public static final int refresh_next=0x7f090037;
        public static final int refresh_pull_label=0x7f090036;
        public static final int refresh_refreshing_label=0x7f090033;
        public static final int refresh_release_label=0x7f090038;
        public static final int refresh_tap_label=0x7f090035;
        public static final int refresh_time_label=0x7f090039;
    }
    public static final class style {
        public static final int Bu_Dialog=0x7f0b0003;
        public static final int Bu_Pop_Menu_Anima=0x7f0b0010;
        public static final int Bu_Pop_Menu_Anima_Land=0x7f0b0011;
        public static final int Loading_Dialog_Bg=0x7f0b0007;
        public static final int Loding_Alert_Anim=0x7f0b0008;
        public static final int Pta_Animation_Activity=0x7f0b0004;
        public static final int Pta_Contont_Tip=0x7f0b000d;
        public static final int Pta_Setting_Line_2=0x7f0b000c;
        public static final int Pta_Setting_Text_Blue=0x7f0b000e;
        public static final int Pta_Setting_Text_Gray=0x7f0b000f;
        public static final int Pta_setting_item_editable=0x7f0b0009;
        public static final int Pta_setting_item_text=0x7f0b000a;
        public static final int Ptas_Btn=0x7f0b0006;
        public static final int Ptas_Edit_Simple=0x7f0b0005;
        public static final int Ptas_Setting_Line=0x7f0b000b;
        public static final int Theme_Basic=0x7f0b0001;
        public static final int Theme_Basic_App=0x7f0b0000;
        public static final int Theme_Translucent=0x7f0b0002;
    }
    public static final class styleable {
        public static final int[] Bu_Icon_Value={
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c
		};
        public static final int Bu_Icon_Value_bu_bg = 2;
        public static final int Bu_Icon_Value_bu_del = 3;
        public static final int Bu_Icon_Value_bu_icon = 0;
        public static final int Bu_Icon_Value_bu_value = 1;
        public static final int[] Bu_Label_Dis_Arrow={
			0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
		};
        public static final int Bu_Label_Dis_Arrow_bu_arrow = 3;
        public static final int Bu_Label_Dis_Arrow_bu_dis = 1;
        public static final int Bu_Label_Dis_Arrow_bu_img = 2;
        public static final int Bu_Label_Dis_Arrow_bu_label = 0;
        public static final int[] EditStyle={
			0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
			0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
			0x7f010016, 0x7f010017, 0x7f010018
		};
        public static final int EditStyle_edit_clear = 8;
        public static final int EditStyle_edit_color = 5;
        public static final int EditStyle_edit_hint = 4;
        public static final int EditStyle_edit_inputType = 10;
        public static final int EditStyle_edit_left_icon = 7;
        public static final int EditStyle_edit_lines = 9;
        public static final int EditStyle_edit_size = 3;
        public static final int EditStyle_edit_text = 6;
        public static final int EditStyle_lable_color = 1;
        public static final int EditStyle_lable_size = 0;
        public static final int EditStyle_lable_text = 2;
        public static final int[] MultiDirectionSlidingDrawer={
			0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
			0x7f01001d, 0x7f01001e, 0x7f01001f
		};
        public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
        public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
        public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
        public static final int MultiDirectionSlidingDrawer_content = 2;
        public static final int MultiDirectionSlidingDrawer_direction = 0;
        public static final int MultiDirectionSlidingDrawer_handle = 1;
        public static final int MultiDirectionSlidingDrawer_topOffset = 4;
        public static final int[] Rounded_Corners_Image_View={
			0x7f01000d
		};
        public static final int Rounded_Corners_Image_View_corner_radius = 0;
        public static final int[] TextColor={
			0x7f010004
		};
        public static final int TextColor_textColor = 0;
        public static final int[] PttAnimView={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
        public static final int PttAnimView_default_prefix = 3;
        public static final int PttAnimView_icon_default = 1;
        public static final int PttAnimView_orientation = 0;
        public static final int PttAnimView_showbackgroud = 2;
    }
}
