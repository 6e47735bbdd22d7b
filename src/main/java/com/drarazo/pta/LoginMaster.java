/*
 * Drives the phone-and-password login screen. LoginHolder opens the Login activity with its entry
 * point stored as an enum ordinal, ViewHolder keeps the looked-up widgets, and logic handles all
 * their clicks. A valid submit shows a loader and runs LoginHandler. On success the account is
 * saved, and the user's linked third-party accounts are fetched and stored in the background. Main
 * is started at once, without waiting for that fetch. The Weibo buttons go through
 * AccoutBindLogic, whose OAuth results must be forwarded through onThridOAuthResult, and a
 * successful bind also opens Main.
 */
package com.drarazo.pta;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.drarazo.pta.Protocol.Auth.ILoginView;
import com.drarazo.pta.Protocol.Auth.LoginHandler;
import com.drarazo.pta.Protocol.Auth.ThirdAccount;
import com.drarazo.pta.Protocol.ErrorCode;
import com.drarazo.pta.Protocol.User.UserInformation;
import com.drarazo.pta.account.ForgotPwdHolder;
import com.drarazo.pta.account.ForgotPwdMaster;
import com.drarazo.pta.account.ThirdAccoutBindMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.drarazo.pta.main.Main;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.mode.ThirdAccoutInfo;
import com.drarazo.pta.user.GetUserInfoMaster;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.misc.ValueHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public interface LoginMaster {

	class LoginHolder {

		/**
		 * LoginFrom travels only as its ordinal under the key "from" (FEATURE_PAGE becomes 1), so
		 * reordering the constants changes the value any reader of that key gets.
		 */
		public static void toLogin(final PtaActivity invokActivity,
				final LoginFrom from) {
			PtaActivity activity = new WeakReference<PtaActivity>(
					invokActivity).get();
			Intent intent = new Intent(activity, Login.class);
			Bundle bundle = new Bundle();
			bundle.putInt("from", from.ordinal());
			intent.putExtras(bundle);
			StartHelper.startActivity(activity, intent);
		}

		public static enum LoginFrom {
			WELCOME_PAGE, // from WelcomeActiv
			FEATURE_PAGE; // fromFeatureActivity

		}

	}

	/**
	 * Every field stays null until logic.initUI fills it from the layout, and every handler in
	 * logic assumes that has already run.
	 */
	static class ViewHolder {
		EditText let_username; // 手机号码
		EditText let_pwd; // 登陆密码

		Button submit; // 登陆按钮

		Button b_forgot_pwd;// 忘记密码
		Button b_register; // 立即注册

		ImageButton weibo; // 新浪微博
		ImageButton t_weibo; // 腾讯微博

		ScrollView login_scroll; // 滑动区域
	}

	/**
	 * One object serves as the click listener for all five buttons and as the bind listener for
	 * bindLogic, so clicks and OAuth bind outcomes both land here.
	 */
	static class logic extends UILogic<PtaActivity, ViewHolder> implements
			PtaUI, ThirdAccoutBindMaster,
			ThirdAccoutBindMaster.AccoutBindListener, GetUserInfoMaster {
		static final String TAG = logic.class.getName();
		/**
		 * Field initializers run after the super constructor returns, so this sees the activity
		 * the UILogic constructor stored.
		 */
		AccoutBindLogic bindLogic = new AccoutBindLogic(mActivity);
		GetUserInfoLogic getUserInfoLogic;

		public logic(PtaActivity login, ViewHolder mViewHolder) {
			super(login, mViewHolder);
			// Registering here is what routes Weibo and Tencent Weibo bind outcomes to
			// onBindSuccess and onBindFail.
			bindLogic.setAccoutBindListener(this);
			getUserInfoLogic = new GetUserInfoLogic();
		}

		/**
		 * The hosting activity must pass its activity results through here, since this is the only
		 * path to bindLogic for the OAuth screens' answers.
		 */
		void onThridOAuthResult(int requestCode, int resultCode, Intent data) {
			bindLogic.onThridOAuthResult(requestCode, resultCode, data);
		}

		@Override
		public void onBindSuccess(AccoutInfo accoutInfo,
				ThirdAccoutInfo thirdAccoutInfo) {
			// A completed third-party bind counts as a login: go to Main and finish so back does
			// not return to the form.
			StartHelper.startActivity(mActivity, Main.class);
			mActivity.finish();
		}

		@Override
		public void onBindFail() {
		}

		@Override
		public void onClick(View view) {
			// Buttons are told apart by view id, because this single listener is attached to all
			// of them.
			if (view.getId() == mViewHolder.submit.getId()) {
				// If validate() fails it has already shown its own toast, so nothing else is
				// needed here.
				if (validate())
					toLogin(mViewHolder.let_username.getText().toString(),
							mViewHolder.let_pwd.getText().toString());
			} else if (view.getId() == mViewHolder.weibo.getId()) {
				bindLogic.toBindWeibo();
			} else if (view.getId() == mViewHolder.t_weibo.getId()) {
				bindLogic.toBindTencentWeibo();
			} else if (view.getId() == mViewHolder.b_forgot_pwd.getId()) {
				forgotPassword();
			} else if (view.getId() == mViewHolder.b_register.getId()) {
				RegisterMaster.RegisterHolder.toRegister(mActivity);
				mActivity.finish();
			}
		}

		private void forgotPassword() {
			ForgotPwdHolder.toForgotPwd(mActivity,ForgotPwdMaster.ForgotPwdFrom.PHONE);
		}

		/**
		 * user and pwd are final so the anonymous callbacks can use them; the saved account holds
		 * the typed credentials, not values echoed by the server.
		 */
		private void toLogin(final String user, final String pwd) {
			// Both callbacks below dismiss this loader, whichever outcome arrives.
			mActivity.showLoading();
			new LoginHandler(new ILoginView() {
				@Override
				public void loginSuccess(String uid, String token,
						long expired) {
					// The record merges the server's uid and token with the typed username and
					// password, and is saved before the profile request so it exists even if that
					// request fails.
					AccoutInfo accoutInfo = new AccoutInfo();
					accoutInfo.setUid(uid);
					accoutInfo.setUserName(user);
					accoutInfo.setToken(token);
					accoutInfo.setPassword(pwd);
					PtaDebug.d(TAG, "登陆成功:" + uid);
					AccoutInfoHolder.saveOrUpdate(accoutInfo);
					// This request is not awaited: dismissLoading, starting Main and finish run
					// right after it, so third-party records may be written while Main is already
					// showing.
					getUserInfoLogic.getUserInfo(uid,
							new GetUserInfoListener() {
								@Override
								public void onSuccess(UserInformation info) {
									// Null info or an empty account list means nothing to store,
									// and existing third-party records are left as they are.
									if (info == null
											|| info.getAccounts() == null
											|| info.getAccounts().size() <= 0)
										return;
									List<ThirdAccount> accounts = info
											.getAccounts();
									// Each linked account is saved under this uid. Weibo and
									// Tencent Weibo entries also get their profile fetched through
									// bindLogic, and any other type is only saved.
									for (ThirdAccount account : accounts) {
										ThirdAccoutInfo thirdAccoutInfo = ThirdAccoutInfo
												.convert2ThirdAccount(uid,
														account);
										ThirdAccoutInfoHolder
												.saveOrUpdate(thirdAccoutInfo);
										if (account.getType() == ThirdAccoutInfo.AccoutType.WEIBO.index) {
											bindLogic
													.getUserInfo4Webibo(
															thirdAccoutInfo,
															new OAuthGetUserListener());
										} else if (account.getType() == ThirdAccoutInfo.AccoutType.TENCENT_WEIBO.index) {
											bindLogic
													.getUserInfo4TencentWeibo(
															thirdAccoutInfo,
															new OAuthGetUserListener());
										}
									}
								}

								// A failed profile fetch is ignored, because the login itself
								// already succeeded.
								@Override
								public void onFailed(int error) {
								}
							});
					((PtaActivity) mActivity).dismissLoading();
					StartHelper.startActivity(mActivity, Main.class);
					((PtaActivity) mActivity).finish();
				}

				@Override
				public void loginFailed(int error) {
					PtaDebug.e(TAG, "登陆失败:" + error);
					((PtaActivity) mActivity).dismissLoading();
					// Wrong password and unknown user share one message; every other error code
					// gets the generic failure text.
					if (error == ErrorCode.USER_PASSWORD_ERROR
							|| error == ErrorCode.USER_UNEXISTED_ERROR) {
						ToastHolder.showErrorToast(mActivity,
								R.string.login_error_user_or_pwd);
						return;
					}
					ToastHolder.showErrorToast(mActivity,
							R.string.login_error_fail);
				}
			}, mActivity.getMainLooper()).login(user, pwd);
		}

		/**
		 * Checks in order that the username is non-empty and that the password passes
		 * RegExpValidator.IsPassword. The first failure toasts and returns false, so each tap
		 * shows at most one message.
		 */
		private boolean validate() {
			if (StringUtils.isEmpety(ValueHolder
					.getValue(mViewHolder.let_username))) {
				ToastHolder.showErrorToast(mActivity,
						R.string.login_phone_error);
				return false;
			}
			if (StringUtils
					.isEmpety(ValueHolder.getValue(mViewHolder.let_username))
					|| !RegExpValidator.IsPassword(ValueHolder
							.getValue(mViewHolder.let_pwd))) {
				ToastHolder.showErrorToast(mActivity, R.string.login_pwd_error);
				return false;
			}
			return true;
		}

		/**
		 * Valid only after initUI, which is what assigns the EditText this writes to.
		 */
		void setPhone(String phone) {
			mViewHolder.let_username.setText(phone);
		}

		void setPwd(String pwd) {
			mViewHolder.let_pwd.setText(pwd);
		}

		/**
		 * Must run once before anything else in logic. Note that the Tencent Weibo button is
		 * looked up as R.id.b_weixin.
		 */
		@Override
		public void initUI(Object... params) {
			// 获取UI下的控件
			mViewHolder.let_username = (EditText) mActivity
					.findViewById(R.id.let_username); // 手机号码
			mViewHolder.let_pwd = (EditText) mActivity.findViewById(R.id.let_pwd); // 登陆密码
			mViewHolder.submit = (Button) mActivity.findViewById(R.id.b_submit); // 登陆按钮
			mViewHolder.weibo = (ImageButton) mActivity.findViewById(R.id.b_weibo); // 新浪微博
			mViewHolder.t_weibo = (ImageButton) mActivity.findViewById(R.id.b_weixin); // 腾讯微博

			mViewHolder.b_forgot_pwd = (Button) mActivity
					.findViewById(R.id.b_forgot_pwd); // 忘记密码
			mViewHolder.b_register = (Button) mActivity
					.findViewById(R.id.b_register); // 立即注册
			mViewHolder.login_scroll = (ScrollView) mActivity
					.findViewById(R.id.login_scroll); // 滑动区域
			// 添加事件方法
			mViewHolder.submit.setOnClickListener(this);
			mViewHolder.weibo.setOnClickListener(this);
			mViewHolder.t_weibo.setOnClickListener(this);
			mViewHolder.b_forgot_pwd.setOnClickListener(this);
			mViewHolder.b_register.setOnClickListener(this);

			scrollDown();
		}

		/**
		 * Pushes the ScrollView to its bottom whenever the scroll area or either field is touched,
		 * and when the password field gains focus.
		 */
		private void scrollDown() {
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mViewHolder.login_scroll.fullScroll(ScrollView.FOCUS_DOWN);
					// Returning false leaves the touch unconsumed, so normal scrolling, focus and
					// cursor placement still happen.
					return false;
				}
			};
			mViewHolder.let_pwd
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus)
								mViewHolder.login_scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
			mViewHolder.login_scroll.setOnTouchListener(listener);
			mViewHolder.let_username.setOnTouchListener(listener);
			mViewHolder.let_pwd.setOnTouchListener(listener);
		}

	}

}
