/*
 * Shows a drop-down popup that pages through the DJs of the active program, one page per DJ, with
 * a row of dots marking the current page. Callers get the single shared instance from getInstance,
 * call setActiveProgram, then initListDirPopupWindw. That method builds the pages, adapter and
 * dots, and rebuilds them only when the activity, fragment or program differs from the last build.
 * Each page's buttons send a flower to that DJ, open a private chat, close the popup or open the
 * portrait in an image browser. The flower and chat buttons send the user to login first when not
 * logged in.
 */
package com.drarazo.jglh.jgzx;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.program.Program;
import com.drarazo.fm.protocol.program.ReviewsResult;
import com.drarazo.fm.protocol.program.SendHostFlowerHandler;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.common.image.ImageBrowserHolder;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.RoundImageView;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton popup that pages through the active program's DJs. Its pages, context and
 * fragment are rebuilt when the context, fragment or active program changes, and reused otherwise.
 */
public class PopupWindwFlower extends PopupWindow {
	
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls still yield
	 * one object.
	 */
	static PopupWindwFlower instance;
	/**
	 * The window that is actually shown; this PopupWindow subclass instance itself is never
	 * displayed.
	 */
	private PopupWindow popupWindow;
	private int mScreenHeight;
	
	/**
	 * Set by setActiveProgram; read when pages are built and again by sendFlower for the program
	 * id.
	 */
	private Program activeProgram;
	
	public static synchronized PopupWindwFlower getInstance(){
		if (instance == null){
			instance = new PopupWindwFlower();
		}
		return instance;
	}
	
	@SuppressLint("InflateParams")
	public void initListDirPopupWindw(final FragmentActivity context ,LayoutInflater inflater ,View view ,Fragment test){
		
		// This block runs on the first call and whenever the context, fragment or active program
		// changed. Other calls skip it and reuse the pages, context and fragment captured here, so
		// setActiveProgram must be called before the show.
		if (popupWindow == null || mContext != context || mFragment != test || builtProgram != activeProgram){
			/**
			 * 得到宽高和密度
			 */
			mFragment = test;
			mContext = context;
			builtProgram = activeProgram;
			DisplayMetrics outMetrics = new DisplayMetrics();  
			context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);   
			mScreenHeight = outMetrics.heightPixels;
			/**
			 * 给popupwindow填充View;
			 */
			dirview = LayoutInflater.from(context).inflate(R.layout.dj_showdeial_popwindow_page, null);
			vpNewsdetail = (ViewPager) dirview.findViewById(R.id.vp_newsdetails);
			// Height is three fifths of the screen plus 20 px; a 1920 px screen gives 1152 + 20 =
			// 1172.
			popupWindow = new PopupWindow(dirview,ViewGroup.LayoutParams.MATCH_PARENT, (mScreenHeight*3)/5 +20);
			
			
			/**
			 * 初始化用户信息
			 */
			final int usersize = activeProgram.getDjs().size();
			views = new ArrayList<View>(usersize);
			for (int i = 0; i < usersize; i++) {
				// The loop stores each DJ in mUserBrief before the page is built, and
				// initDJUserInfo checks that field.
				mUserBrief = activeProgram.getDjs().get(i);
				View comment = initDJUserInfo(inflater,mUserBrief);
				views.add(comment);
			}
			
			/**
			 * 加载底部小圆点
			 */
			initDots(dirview);
			
			/**
			 * 填充数据
			 */
			vpNewsdetail.setAdapter(new PagerAdapter() {
				
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0==arg1;
				}
				
				@Override
				public int getCount() {
					// Captured once per build, so the page count stays fixed until the next
					// rebuild.
					return usersize;
				}
				
				@Override
				public Object instantiateItem(View view, int position) {
					((ViewPager)view).addView(views.get(position), 0);
					return views.get(position);
				}
				
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					// Views stay in the views list after removal, so a page scrolled back into
					// range is re-added rather than inflated again.
					container.removeView(views.get(position));
				}
			});
			
			/**
			 * 滑动监听
			 */
			vpNewsdetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					setCurDot(position);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			
		}
		
		/**
		 * 允许响应点击事件
		 */
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss a PopupWindow on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view, 0, 0);
	}
	
	/**
	 * 加载底部小圆点
	 */
	private void initDots(View view) { 
		// Expects the layout to hold at least as many dot children as there are DJs; unused dots
		// keep their layout visibility.
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.slidepage_liner); 
		
		dots = new ImageView[views.size()]; 
		// 循环取得小点图片 
		for (int i = 0; i < views.size(); i++) { 
			dots[i] = (ImageView) ll.getChildAt(i); 
			dots[i].setVisibility(View.VISIBLE); 
			dots[i].setEnabled(true);// 都设为灰色 
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应 
			} 
		currentIndex = 0; 
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态 
		
	} 
	
	/**
	 * 设置当前的引导页
	 */
	private void setCurDot(int positon) { 
		// Ignores out-of-range positions and reselection. From index 0 to position 2, dot 2 is
		// marked selected, dot 0 goes back to normal, and currentIndex becomes 2.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) { 
			return; 
		}
		dots[positon].setEnabled(false); 
		dots[currentIndex].setEnabled(true); 
		currentIndex = positon; 
	}
	
	/**
	 * 初始化用户信息
	 * 
	 * @param inflater
	 * @param userBrief
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View initDJUserInfo(LayoutInflater inflater,final UserBrief userBrief) {
		
		// Builds one page and points the item* fields at its widgets; the fields end up referring
		// to the last page built.
		LinearLayout comment =  (LinearLayout) inflater.inflate(R.layout.dj_showdeial_popwindow_, null);
		
		itemPortrait = (RoundImageView) comment.findViewById(R.id.item_setting_portrait);
		itemNickname = (TextView) comment.findViewById(R.id.item_setting_nickname);
		itemIntro = (TextView) comment.findViewById(R.id.item_setting_intro);
		itemIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		itemFlower = (TextView) comment.findViewById(R.id.djname_pop_flower);
		itemFlower.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserTypeHolder.isLogin()) {
					// mContext and mFragment are read when the click happens, so they refer to
					// whatever the latest build captured.
					UserTypeHolder.gotoLogin(mContext);
				}else{
					sendFlower(userBrief.getUid());
				}
			}
		});
		
		itemChat = (TextView) comment.findViewById(R.id.djname_pop_chat);
		itemChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					// Dismisses before the login check, so the popup closes even when the user is
					// sent to log in.
					popupWindow.dismiss();
				}
				if (!UserTypeHolder.isLogin()) {
					UserTypeHolder.gotoLogin(mContext);
					return;
				}
				
				ChatCommonHelper.toPrivateChat(mFragment.getFragmentManager(), userBrief.getUid(), userBrief, false, true);
			}
		});
		
		itemCancle = (TextView) comment.findViewById(R.id.djname_pop_cancle);
		itemCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		itemPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageBrowserHolder.toBrowserDialog(
						mContext.getSupportFragmentManager(),
						UrlHolder.getResoucresUrlMID(userBrief.getPortrait()));
			}
		});
		
		// Equals userBrief here, since the caller sets the field just before this call.
		if (mUserBrief != null) {
			showUserInformation(userBrief);
		} else {
			showUnregisterUser();
		}
		
		return comment;
	}
	
	
	/**
	 * 显示用户信息
	 * 
	 * @param userBrief
	 */
	private void showUserInformation(UserBrief userBrief) {
		if (userBrief != null) {
			ImageLoaderHolder.displayImage4RoundHead(userBrief.getPortrait(), itemPortrait);
			itemNickname.setText(userBrief.getName());
			// An intro that is empty after replaceCode_null falls back to the fixed placeholder
			// text.
			if(StringUtils.replaceCode_null(userBrief.getIntro()).length()>0){
				itemIntro.setText(StringUtils.replaceCode_null(userBrief.getIntro()));
			}else{
				itemIntro.setText("这个人很懒的，什么都没留下");
			}
		}
	}
	
	/**
	 * 显示无效用户
	 */
	private void showUnregisterUser() {
		itemPortrait.setImageResource(R.drawable.round_persion_default);
		itemNickname.setText("车友");
		itemIntro.setText("");
	}
	
	private FragmentActivity mContext;
	private Fragment mFragment;
	private View dirview;
	private ViewPager vpNewsdetail;
	private List<View> views;
	private ImageView[] dots; 
	private int currentIndex; 
	private UserBrief mUserBrief;
	private Program builtProgram;
	
	/********** 个人资料组件 ***********/
	private RoundImageView itemPortrait;
	private TextView itemNickname;
	private TextView itemIntro;
	private TextView itemFlower;
	private TextView itemChat;
	private TextView itemCancle;
	
	/*********网络请求的变量 *******************/
	private ReviewsResult mReviewsResult = new ReviewsResult();
	
	Gson gson = new Gson();
	
	
	public Program getActiveProgram() {
		return activeProgram;
	}

	public void setActiveProgram(Program activeProgram) {
		this.activeProgram = activeProgram;
	}

	/**
	 * Only reached after the login check, because the request reads the current user's uid from
	 * UserTypeHolder.
	 */
	private void sendFlower(String Dj_uid) {
		SendHostFlowerHandler mSendHostFlowerHandler = new SendHostFlowerHandler(
				new CommonGeneralListener<String>() {
					@Override
					public void onFailed(int errorcode, String msg) {
						if (msg != null && msg.length() > 0) {
							// The failure body is parsed into mReviewsResult, but the same error
							// toast shows either way.
							mReviewsResult = gson.fromJson(msg,ReviewsResult.class);
						}
						ToastHolder.showErrorToast("抱歉，点赞失败，请重新尝试");
					}
					
					@Override
					public void onSuccess(int ret, String msg, String res) {
						// Nothing is shown when ret is non-zero or the body is empty. Error code 0
						// shows success, codes 3010 and 3022 each have their own toast, and any
						// other code gets a generic retry message.
						if (ret == 0) {
							if (res != null && res.length() > 0) {
								mReviewsResult = gson.fromJson(res,ReviewsResult.class);
								if (mReviewsResult.getError().getCode() == 0) {
									ToastHolder.showSuccessToast("操作成功");
								} else if (mReviewsResult.getError().getCode() == 3010) {
									ToastHolder.showErrorToast("操作太频繁，稍后再重试");
								}else if(mReviewsResult.getError().getCode() == 3022){
									ToastHolder.showErrorToast("不是当前节目");
								} else {
									ToastHolder.showErrorToast("抱歉，点赞失败，请稍后重试");
								}
							}
						}
					}
				}, mContext.getMainLooper());
		mSendHostFlowerHandler.SendHostFlower(activeProgram.getId(), Dj_uid,UserTypeHolder.getMyUserInfo().getDetail().getUid());
	}

}
