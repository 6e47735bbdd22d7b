/*
 * Shows a small card with no dimming near the top right of the screen, holding a user's portrait,
 * name, intro and type badge plus buttons to mention the user, open a private chat or close. The
 * caller sets userBrief and chatControl before the view is built: initView reads userBrief once to
 * fill the card and wire the buttons, and the mention button calls chatControl. With no userBrief
 * the card shows a default portrait and nickname. onStart then stretches the window to the display
 * width over a transparent background.
 */
package com.drarazo.jglh.chat;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.common.image.ImageBrowserHolder;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.RoundImageView;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;

public class ChatUserDetailFragment extends DialogFragment {

	public static String TAG = ChatUserDetailFragment.class.getSimpleName();

	@Override
	public void onStart() {// 对话框宽度设为屏幕宽度
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setAttributes(wl);
		// The width becomes the display width in pixels, while the height keeps the window's
		// current value.
		window.setLayout(dm.widthPixels, getDialog().getWindow()
				.getAttributes().height);
		window.setBackgroundDrawableResource(android.R.color.transparent);// 背景透明
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle only takes effect before the dialog is created, so it runs here.
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Anchors the window to the top-right corner; with TOP and RIGHT gravity, y is an offset down
	 * from the top edge (90 dp) and x an offset in from the right (0).
	 */
	private void setDialogPositionTop() {
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams params = window.getAttributes();
		// px和dp的换算，你可以直接在dimens.xml中直接定义dp其他单位尺寸也可以
		params.y = dpToPx(90);
		params.x = dpToPx(0);
		window.setAttributes(params);
	}

	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getActivity().getResources()
				.getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, displayMetrics);
		return px;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setDimAmount(0);// 对话框不遮盖话框后面的内容
		View view = inflater.inflate(R.layout.common_showdeial_popwindow_,
				container, false);
		initView(view);
		// Runs after initView, once the dialog's window exists; the width is applied later in
		// onStart.
		setDialogPositionTop();
		return view;
	}
	private UserBrief userBrief;

	public UserBrief getUserBrief() {
		return userBrief;
	}

	public void setUserBrief(UserBrief userBrief) {
		this.userBrief = userBrief;
	}

	protected void initView(View comment) {
		usericon = (ImageView) comment.findViewById(R.id.usericon);
		itemPortrait = (RoundImageView) comment
				.findViewById(R.id.item_setting_portrait);
		itemNickname = (TextView) comment
				.findViewById(R.id.item_setting_nickname);
		itemIntro = (TextView) comment.findViewById(R.id.item_setting_intro);
		itemSiXin = (TextView) comment.findViewById(R.id.djname_pop_flower);

		// Public DJ/FM accounts get the badge first, then gender 1 or 2 picks the male or female
		// badge; any other gender, or a null userBrief, leaves the badge unset.
		if (UserTypeHolder.isDJOrFMPublic(userBrief))
			usericon.setBackgroundResource(R.drawable.commondetail_v);
		else if (userBrief != null && userBrief.getGender() == 1)
			usericon.setBackgroundResource(R.drawable.commondetail_male);
		else if (userBrief != null && userBrief.getGender() == 2)
			usericon.setBackgroundResource(R.drawable.commondetail_female);

		itemSiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// chatControl is used directly here, so setChatControl must have been called
				// before this button is tapped.
				chatControl.ATtosomeone(userBrief);
				ChatUserDetailFragment.this.dismiss();
			}
		});
		itemChat = (TextView) comment.findViewById(R.id.djname_pop_chat);
		itemChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card closes first; a signed-out user is sent to login, and otherwise a
				// private chat opens only when userBrief is set.
				ChatUserDetailFragment.this.dismiss();

				if (!UserTypeHolder.isLogin()) {
					UserTypeHolder.gotoLogin(ChatUserDetailFragment.this
							.getActivity());
				} else if (userBrief != null) {
					ChatCommonHelper.toPrivateChat(
							ChatUserDetailFragment.this.getFragmentManager(),
							userBrief.getUid(), userBrief,false,true);
				}
			}
		});
		itemCancle = (TextView) comment.findViewById(R.id.djname_pop_cancle);
		itemCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatUserDetailFragment.this.dismiss();
			}
		});

		itemPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens the portrait only when userBrief is set.
				if (userBrief == null) {
					return;
				}
				// The portrait opens in a child dialog at the URL built by
				// UrlHolder.getResoucresUrlMID.
				ImageBrowserHolder.toBrowserDialog(
						ChatUserDetailFragment.this.getChildFragmentManager(),
						UrlHolder.getResoucresUrlMID(userBrief
								.getPortrait()));
			}
		});

		if (userBrief != null) {
			showUserInformation(userBrief);
		}
		else {
			showUnregisterUser();
		}
	}

	/**
	 * Public DJ/FM accounts show their intro and other users their label, each passed through
	 * StringUtils.replaceCode_null; when the result is empty a fallback text is shown instead.
	 */
	private void showUserInformation(UserBrief userBrief) {

		if (userBrief == null) {
			return;
		}
		else {
			ImageLoaderHolder.displayImage4RoundHead(userBrief.getPortrait(),
					itemPortrait);

			itemNickname.setText(userBrief.getName());

			if (UserTypeHolder.isDJOrFMPublic(userBrief)) {
				if (StringUtils.replaceCode_null(userBrief.getIntro()).length() > 0)
					itemIntro.setText(StringUtils.replaceCode_null(userBrief
							.getIntro()));
				else
					itemIntro.setText("这个人很懒的，什么都没留下");
			}
			else {
				if (StringUtils.replaceCode_null(userBrief.getLabel()).length() > 0)
					itemIntro.setText(StringUtils.replaceCode_null(userBrief
							.getLabel()));
				else
					itemIntro.setText("这个人很懒的，什么都没留下");
			}

		}

	}

	/**
	 * Placeholder card used when no userBrief was supplied.
	 */
	private void showUnregisterUser() {
		itemPortrait.setImageResource(R.drawable.round_persion_default);// 用户未注册
		itemNickname.setText("车友");
		itemIntro.setText("");
	}

	private RoundImageView itemPortrait;
	private TextView itemNickname;
	private TextView itemIntro;
	private TextView itemSiXin;
	private TextView itemChat;
	private TextView itemCancle;
	private ImageView usericon;

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Host activity for the mention button, supplied through setChatControl.
	 */
	private ChatControlActivity chatControl;

	public ChatControlActivity getChatControl() {
		return chatControl;
	}

	public void setChatControl(ChatControlActivity chatControl) {
		this.chatControl = chatControl;
	}

}
