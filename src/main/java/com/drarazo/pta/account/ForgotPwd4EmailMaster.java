/*
 * Drives the email variant of the password-reset screen. The shared account field takes an email,
 * and tapping the code button first asks the server whether that email is registered; only on a
 * result of 1 is a code requested and the countdown started. Submit checks the email format and
 * the remaining fields, resets the password by code, then writes the email and new password into
 * the application's account record and closes the activity. State such as mViewHolder, mActivity
 * and isWating comes from ForgotPwdLogic.
 */
package com.drarazo.pta.account;

import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.RegExpValidator;

/** @Deprecated	 忘记密码修改密码 */
@Deprecated
interface ForgotPwd4EmailMaster extends ForgotPwdMaster {

	public static class EmailLogic extends ForgotPwdLogic implements ResetPwdMaster {

		final static String TAG = EmailLogic.class.getName();

		/**
		 * Field initializers run after the superclass constructor returns, so this receives
		 * whatever mActivity holds at that point.
		 */
		private ResetPwdLogic resetPwdLogic = new ResetPwdLogic(mActivity);

		public EmailLogic(PtaActivity forgotPwd) {
			super(forgotPwd, new ForgotPwdViewHolder());
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == mViewHolder.submit.getId()) {

				if (validate()) {
					resetPwdLogic.resetPwdByVaildateCode(getMobilePhone(), getValidateCode(), getPwd(), new ResetPwdByValidateCodeListener() {

						@Override
						public void resetSuccess(String mobile, String pwd) {
							// The account record's user name is set from the mobile argument,
							// which here carries the email entered in the account field.
							AccoutInfo accoutInfo = PtaApplication.getAccoutInfo();
							accoutInfo.setPassword(pwd);
							accoutInfo.setUserName(mobile);

							AccoutInfoHolder.saveOrUpdate(accoutInfo);

							((PtaActivity) mActivity).finish();
							((PtaActivity) mActivity).dismissLoading();
						}

						@Override
						public void resetFailed(int errcode) {
							ToastHolder.showErrorToast(mActivity, "遗憾，没修改成功！");
						}
					});
				}
			} else if (v.getId() == mViewHolder.btn_verification_code.getId()) {
				mViewHolder.bu_account_vv.startValidate();
				mViewHolder.let_verification_code.setFocusable(true);
				// Passing true makes a successful existence check continue into request4Email.
				checkExisted_Email(true);
			}
		}

		final void request4Email() {
			// No request is sent while isWating is true; a successful send calls scheduleTimer.
			if (!isWating) {
				verificationCodeLogic.request4Email(getMobilePhone(), new VerificationCodeMaster.RequestVerfityCodeListener() {

					@Override
					public void onSuccess(int code) {
						ToastHolder.showErrorToast(mActivity, R.string.forgot_email_success);
						scheduleTimer();
					}

					@Override
					public void onFail(int code) {
						PtaDebug.e(TAG, "获取邮箱验证码");
					}
				});
			}
		}

		/**
		 * The account field is first marked as validating. A result of 1 marks it passed and, only
		 * when isRequest is true, requests the code; any other result or a failed call marks it as
		 * an error, so a result of 0 never sends a code.
		 */
		final void checkExisted_Email(final boolean isRequest) {
			mViewHolder.bu_account_vv.startValidate();
			checkExistedLogic.checkExisted_Email(getMobilePhone(), new CheckExistedMaster.CheckExistedListener() {

				@Override
				public void onSuccess(int code) {
					// 1 means the email is registered
					if (1 == code) {
						mViewHolder.bu_account_vv.validatePass();
						if (isRequest) {
							request4Email();
						}
					} else {
						mViewHolder.bu_account_vv.validateError();
					}
				}

				@Override
				public void onFail(int code) {
					PtaDebug.e(TAG, "检查Email是否存在失败");
					mViewHolder.bu_account_vv.validateError();
				}
			});
		}

		private boolean validate() {
			boolean is = true;
			// The format is checked first, and nextValidate runs only if it passes, so "abc" shows
			// the email error and the other fields are not checked.
			if (!RegExpValidator.isEmail(getMobilePhone())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_email_error);
				mViewHolder.bu_account_vv.validateError();
				is = false;
			} else {
				is = nextValidate();
			}
			return is;
		}

		@Override
		public void initUI(Object... params) {
			super.initUI(params);
			mViewHolder.let_account.setLabel(R.string.register_email_label);
			mViewHolder.let_account.setHint(R.string.forgot_email_hint);
			// When focus leaves the field, a bad format is marked as an error locally, while a
			// good one runs the existence check with false so that no code is sent.
			mViewHolder.let_account.setEditOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (!RegExpValidator.isEmail(mViewHolder.let_account.getEdit())) {
							mViewHolder.bu_account_vv.validateError();
						} else {
							checkExisted_Email(false);
						}
					}
				}
			});
		}
	}
}
