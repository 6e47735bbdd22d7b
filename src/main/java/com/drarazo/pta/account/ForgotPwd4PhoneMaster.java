/*
 * Drives the phone variant of the password-reset screen. The shared account field takes a phone
 * number, and tapping the code button checks that the number is registered before requesting an
 * SMS code and starting the countdown. Submit validates the number and the other fields, shows a
 * loading indicator, and resets the password by code. On success it broadcasts a re-login message
 * and closes the activity; on failure it hides the loading indicator and shows an error toast.
 * Shared state comes from ForgotPwdLogic.
 */
package com.drarazo.pta.account;

import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StringUtils;

/** 忘记密码修改密码 */
interface ForgotPwd4PhoneMaster extends ForgotPwdMaster {

	public static class PhoneLogic extends ForgotPwdLogic implements ResetPwdMaster {

		final static String TAG = PhoneLogic.class.getName();

		private ResetPwdLogic resetPwdLogic = new ResetPwdLogic(mActivity);

		public PhoneLogic(PtaActivity forgotPwd) {
			super(forgotPwd, new ForgotPwdViewHolder());
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == mViewHolder.submit.getId()) {

				if (validate()) {
					((PtaActivity) mActivity).showLoading();
					resetPwdLogic.resetPwdByVaildateCode(getMobilePhone(), getValidateCode(), getPwd(), new ResetPwdByValidateCodeListener() {

						@Override
						public void resetSuccess(String mobile, String pwd) {
							// No local credentials are saved here, unlike the email variant; the
							// user is told to log in again.
							ToastHolder.sendBoradCastMsg("密码已改完成，请重新登陆");

                            ((PtaActivity) mActivity).dismissLoading();
							((PtaActivity)mActivity).finish();
						}

						@Override
						public void resetFailed(int errcode) {
							((PtaActivity)mActivity).dismissLoading();
							ToastHolder.showErrorToast(mActivity, "遗憾，没修改成功！");
						}
					});
				}
			} else if (v.getId() == mViewHolder.btn_verification_code.getId()) {
				mViewHolder.bu_account_vv.startValidate();
				mViewHolder.let_verification_code.setFocusable(true);
				// Passing true makes a successful existence check continue into request4Mobile.
				checkExisted_Mobile(true);
			}
		}

		/**
		 * A result of 1 marks the field passed and requests a code only when isRequest is true;
		 * any other result, or a failed call, marks the field as an error.
		 */
		final void  checkExisted_Mobile(final boolean isRequest){
			mViewHolder.bu_account_vv.startValidate();
			checkExistedLogic.checkExisted_Mobile(getMobilePhone(), new CheckExistedMaster.CheckExistedListener() {
				
				@Override
				public void onSuccess(int code) {
					// 1 means the phone number is registered
					if (1 == code) {
						mViewHolder.bu_account_vv.validatePass();
						if(isRequest){
							request4Mobile();
						}
					} else {
						mViewHolder.bu_account_vv.validateError();
					}
				}
				
				@Override
				public void onFail(int errcode) {
					PtaDebug.e(TAG, "检查手机号是否存在失败");
					mViewHolder.bu_account_vv.validateError();
				}
			});
		}

		final void request4Mobile(){
			if(!isWating){
				// The number is read straight from the edit field rather than through
				// getMobilePhone.
				verificationCodeLogic.request4Mobile(mViewHolder.let_account.getEdit(), new VerificationCodeMaster.RequestVerfityCodeListener() {
					
					@Override
					public void onSuccess(int code) {
						scheduleTimer();
					}
					
					@Override
					public void onFail(int errcode) {
						PtaDebug.e(TAG, "手机验证码获取失败");
					}
				});
			}
		}


		private boolean validate() {
			boolean is = true ;
			// An empty number is rejected before the format test, and nextValidate runs only when
			// both checks pass.
			if (StringUtils.isEmpety(getMobilePhone()) || !RegExpValidator.isHandlerPhone(getMobilePhone())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_phone_error);
				is = false ;
			}else{
				is = nextValidate();
			}
			return is;
		}
		
		@Override
		public void initUI(Object... params) {
			super.initUI(params);
			mViewHolder.let_account.setLabel(R.string.register_phone_label);
			mViewHolder.let_account.setHint(R.string.register_phone_hint);
			// On focus loss, a badly formatted number is flagged locally, and a valid one is
			// checked for registration without sending a code.
			mViewHolder.let_account.setEditOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if(!RegExpValidator.isHandlerPhone(mViewHolder.let_account.getEdit())){
							mViewHolder.bu_account_vv.validateError();
						}else{
							checkExisted_Mobile(false);
						}
					}
				}
			});
		}

	}
}
