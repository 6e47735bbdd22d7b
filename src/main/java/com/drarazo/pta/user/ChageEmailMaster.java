/*
 * Drives the change-email form. When the email field loses focus, its format is checked and the
 * server is asked whether the address is already taken. The code button requests a code by email
 * and starts a one-minute countdown that keeps the button disabled. Submit validates both fields
 * locally, then verifies the code remotely. On success the new address is stored for the current
 * user and returned to the caller. ChangeEmailLogic.initUI must run before anything else, since
 * the holder's views are null until then.
 */
package com.drarazo.pta.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.R;
import com.drarazo.pta.Protocol.Auth.ExistedCheckHandler;
import com.drarazo.pta.Protocol.Auth.IExistedCheckView;
import com.drarazo.pta.account.VerificationCodeMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.ValidateType;
import com.drarazo.pta.widget.BuValidateView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

import java.util.Timer;
import java.util.TimerTask;

interface ChageEmailMaster {
	/**
	 * Holds the views bound in initUI, so every field is null before that call.
	 */
	class ChangeEmailViewHolder {
		LabelEditText pta_email;
		LabelEditText let_verification_code;
		Button btn_verification_code;
		BuValidateView bu_email_vv;
		Button submit;
	}

	class ChangeEmailLogic extends UILogic<PtaActivity, ChangeEmailViewHolder> implements View.OnClickListener, PtaUI, VerificationCodeMaster {
		final static String TAG = ChangeEmailLogic.class.getName();

		public ChangeEmailLogic(final PtaActivity login) {
			super(login, new ChangeEmailViewHolder());
		}

		private final long ONE_SECOND = 1000L;
		private final long ONE_MINUTE = 60000L;
		/**
		 * isWating and waitTimes are shared by the click handler and the countdown. A new request
		 * is blocked until waitTimes drops to zero and both are reset.
		 */
		boolean isWating = false;
		long waitTimes = ONE_MINUTE;
		/**
		 * The Handler is created while onCreate runs, so it is tied to the main thread. Posts from
		 * the Timer thread are therefore safe to touch views.
		 */
		final Handler handler = new Handler();

		@Override
		public void onClick(final View v) {
			if (v.getId() == mViewHolder.submit.getId()) {
				// The remote code check is only attempted once the local field checks pass.
				if (validate())
					validateVerificationCode();
			} else if (v.getId() == mViewHolder.btn_verification_code.getId()) {
				verificationOnClick();
			}
		}

		private void validateVerificationCode() {
			// The loading indicator is dismissed only on failure; on success the activity finishes
			// instead.
			mActivity.showLoading();
			final VerificationCodeLogic verificationCodeLogic = new VerificationCodeLogic(mActivity);
			verificationCodeLogic.validate4Email(getEmail(), getValidateCode(), new ValidateVerfityCodeListener() {

				@Override
				public void onSuccess(final int result, final int type) {
					doChange();
				}

				@Override
				public void onFail(final int errorcode, final int type) {
					mActivity.dismissLoading();
					ToastHolder.showErrorToast(mActivity, "验证码输入错误!");
				}
			});
		}

		final void doChange() {
			// The new address is saved under the key "i_email" for mActivity.cuid before the
			// result is sent back.
			UserDetailHolder.updateValue(mActivity.cuid, "i_email", getEmail());
			final Intent intent = new Intent();
			// The caller receives the new address in the "text" extra together with RESULT_OK.
			intent.putExtra("text", getEmail());
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}

		private void verificationOnClick() {
			// Clicks during a running countdown do nothing, in addition to the button being
			// disabled.
			if (!isWating) {
				if (StringUtils.isEmpety(getEmail()))
					ToastHolder.showErrorToast(mActivity, "请输入Email！");
				else if (!StringUtils.isEmpety(getEmail()) && RegExpValidator.isEmail(getEmail())) {
					final VerificationCodeLogic verificationCodeLogic = new VerificationCodeLogic(mActivity);
					verificationCodeLogic.request4Email(getEmail(), new RequestVerfityCodeListener() {

						@Override
						public void onSuccess(final int result) {
							ToastHolder.showErrorToast(mActivity, "验证码已发送至您邮箱，\n 请登录邮箱获取！");
						}

						@Override
						public void onFail(final int errcode) {
							// A failed request is only logged; the countdown below starts either
							// way.
							PtaDebug.e(TAG, "获取短信验证码失败:" + errcode);
						}
					});
					mViewHolder.btn_verification_code.setEnabled(false);

					// 每秒倒计时一次，结束后恢复按钮
					final Timer timer = new Timer();
					final TimerTask task = new TimerTask() {

						@Override
						public void run() {
							// This runs on the Timer's own thread, and view updates are posted to
							// the main-thread handler. The first run has no delay, so waitTimes
							// goes from 60000 to 59000 and the label shows 59. After sixty ticks
							// it reaches 0 and the button is restored.
							waitTimes = waitTimes - ONE_SECOND;
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (waitTimes > 0)
										mViewHolder.btn_verification_code.setText(mActivity.getString(com.drarazo.pta.R.string.register_verification_code_wating, String.valueOf((waitTimes / ONE_SECOND))));
									else {
										// Runnable has no cancel, so this calls the enclosing
										// TimerTask's cancel and stops further ticks.
										cancel();
										mViewHolder.btn_verification_code.setEnabled(true);
										mViewHolder.btn_verification_code.setText(R.string.register_verification_code_refresh);
										isWating = false;
										// Resetting here lets the next request wait a full minute
										// again.
										waitTimes = ONE_MINUTE;
									}
								}
							});
						}
					};
					timer.schedule(task, 0, ONE_SECOND);

					isWating = true;
				} else
					ToastHolder.showErrorToast(mActivity, R.string.register_email_error);
			}
		}

		private void listenEmailText() {
			mViewHolder.pta_email.setEditOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, final boolean hasFocus) {
					// The check runs only when focus leaves the field, not on each keystroke. A
					// malformed address is marked as an error at once, without a server call.
					if (!hasFocus)
						if (RegExpValidator.isEmail(mViewHolder.pta_email.getEdit())) {
							mViewHolder.bu_email_vv.startValidate();
							new ExistedCheckHandler(new IExistedCheckView() {

								@Override
								public void checkSuccess(final int isExisted, final int type) {
									// An isExisted value of 1 means the address is already in use,
									// so it is rejected.
									if (1 == isExisted) {
										mViewHolder.bu_email_vv.validateError();
										ToastHolder.showErrorToast(mActivity, "邮箱地址已存在！");
									} else
										mViewHolder.bu_email_vv.validatePass();
								}

								@Override
								public void checkFailed(final int error, final int type) {
									PtaDebug.e("TAG", "。。。。" + error);
									mViewHolder.bu_email_vv.validateError();
								}
							}, mActivity.getMainLooper()).check(getEmail(), ValidateType.EMAIL.ordinal());
						} else
							mViewHolder.bu_email_vv.validateError();
				}
			});
		}

		/**
		 * The email is checked first, so only one error toast shows even if both fields are bad.
		 */
		private boolean validate() {
			boolean flag = true;
			if (StringUtils.isEmpety(getEmail()) || !RegExpValidator.isEmail(getEmail())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_email_error);
				flag = false;
			} else if (StringUtils.isEmpety(getValidateCode())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_verification_code_error);
				flag = false;
			}
			return flag;
		}

		/**
		 * Writes the given value into the email field.
		 */
		public void setPhone(final String email) {
			mViewHolder.pta_email.setText(email);
		}

		public String getEmail() {
			return mViewHolder.pta_email.getEdit();
		}

		public String getValidateCode() {
			return mViewHolder.let_verification_code.getEdit();
		}

		@Override
		public void initUI(final Object... params) {
			mViewHolder.pta_email = ((LabelEditText) mActivity.findViewById(R.id.pta_email_number));
			mViewHolder.let_verification_code = ((LabelEditText) mActivity.findViewById(R.id.let_verification_code));
			mViewHolder.btn_verification_code = ((Button) mActivity.findViewById(R.id.btn_verification_code));
			mViewHolder.bu_email_vv = ((BuValidateView) mActivity.findViewById(R.id.bu_email_vv));
			mViewHolder.submit = ((Button) mActivity.findViewById(R.id.b_submit));
			// Both buttons share this object as listener, and onClick tells them apart by view id.
			mViewHolder.submit.setOnClickListener(this);
			mViewHolder.btn_verification_code.setOnClickListener(this);
			listenEmailText();
		}
	}
}
