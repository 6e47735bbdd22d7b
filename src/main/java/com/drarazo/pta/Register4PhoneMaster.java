/*
 * Runs the first step of registration. As the user types, any number that passes isHandlerPhone is
 * checked with the server, and the BuValidateView shows pending, pass or error. Next proceeds only
 * if that check already passed; otherwise it reruns the check in submit mode, which either warns
 * that the number is taken or continues by itself. Continuing means requesting a verification
 * code, and only when that succeeds does it open Register4Validate with the number and close this
 * screen.
 */
package com.drarazo.pta;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.account.CheckExistedMaster;
import com.drarazo.pta.account.VerificationCodeMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuValidateView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.PhoneHolder;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

public interface Register4PhoneMaster {

	static class Register4PhoneViewHolder {

		BuValidateView bu_phone_vv; // 手机号码

		Button nextSubmit; // 下一步
		LabelEditText let_phone;
	}

	static class Register4Phonelogic extends
			UILogic<PtaActivity, Register4PhoneViewHolder>
			implements View.OnClickListener, PtaUI, VerificationCodeMaster,CheckExistedMaster {

		static final String TAG = Register4Phonelogic.class.getName();

		public Register4Phonelogic(PtaActivity login) {
			super(login, new Register4PhoneViewHolder());
		}

		private CheckExistedLogic checkExistedLogic =  new CheckExistedLogic(mActivity);
		@Override
		public void onClick(View view) {
			if (view.getId() == mViewHolder.nextSubmit.getId()) {
				// A false result covers both a bad number and a check still in progress; in the
				// second case the check's callback carries the flow on.
				if (nextSubmitValidate()) {
					// 验证码请求成功后再进入下一页
					verificationOnClick();
				}
			}
		}

		private void listenPhoneText() {
			mViewHolder.let_phone
					.setWatchListener(new LabelEditText.BuWatchListener() {
						@Override
						public void afterTextChanged(Editable s) {
							// Each edit that forms a valid number starts a new server check, and
							// an invalid one resets the indicator, so isValidatePass stays false
							// until a later check passes.
							if (RegExpValidator.isHandlerPhone(s.toString())) {
								mViewHolder.bu_phone_vv.startValidate();
								validatePhoneExisted(s.toString(),false); //验证该手机是否被注册了
							}else{
								mViewHolder.bu_phone_vv.resetValidate();
							}
						}
					});
		}
		
		/**
		 * isSubmit separates typing checks, which only update the indicator, from the submit path,
		 * which must also warn or move on to the code request.
		 */
		final void validatePhoneExisted(final String phone,final boolean isSubmit) {
			checkExistedLogic.checkExisted_Mobile(phone, new CheckExistedMaster.CheckExistedListener() {
				@Override
				public void onSuccess(int isExisted) {
					// Only 1 means already registered; any other value is treated as free.
					if(1 == isExisted){
						mViewHolder.bu_phone_vv.validateError();
						if(isSubmit) ToastHolder.showErrorToast(mActivity, R.string.register_phone_error_registed);
					}else{
						mViewHolder.bu_phone_vv.validatePass();
						if(isSubmit) verificationOnClick();
					}
				}
				@Override
				public void onFail(int errcode) {
					// A failed check is shown as an error with no toast, even on submit, so the
					// user has to tap again.
					mViewHolder.bu_phone_vv.validateError();
				}
			});
		}

		private boolean nextSubmitValidate() {
			final String phone = getPhone();
			if (!StringUtils.isEmpety(phone)
					&& RegExpValidator.isHandlerPhone(phone)) {
				// The number is valid but not yet confirmed free, so it is checked now. This
				// returns false because the answer arrives later in validatePhoneExisted.
				if(!mViewHolder.bu_phone_vv.isValidatePass()){
					validatePhoneExisted(phone,true);
					return false;
				}
				return true;
			}
			ToastHolder.showErrorToast(mActivity, R.string.register_phone_error);
			return false;
		}

		 /**
		  * Shows a loader and requests a code for the current field text. It moves on only on
		  * success; on failure the user stays here with a network toast.
		  */
		 final void verificationOnClick() {
			mActivity.showLoading("正在验证...");
			new VerificationCodeLogic(mActivity)
					.request4Mobile(
							getPhone(),
							new RequestVerfityCodeListener() {
								@Override
								public void onSuccess(int result) {
									((PtaActivity) mActivity).dismissLoading();
									toNextPage();
								}

								@Override
								public void onFail(int errcode) {
									((PtaActivity) mActivity).dismissLoading();
									ToastHolder.showErrorToast(mActivity,
											"网络通信不给力呀！！");
								}
							});
		}

		final void toNextPage() {
			Intent intent = new Intent(mActivity, Register4Validate.class);
			Bundle bundle = new Bundle();
			// Register4Validate gets the number under "phone_number", and finishing keeps this
			// step off the back stack.
			bundle.putString("phone_number", getPhone());
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
			mActivity.finish();
		}

		/**
		 * Every step reads the number again, so the value sent is the field's text at that moment
		 * rather than the one that was checked.
		 */
		private String getPhone() {
			return PhoneHolder
					.getPhone(mViewHolder.let_phone.getEdit());
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.let_phone = (LabelEditText) mActivity
					.findViewById(R.id.let_phone);
			mViewHolder.bu_phone_vv = (BuValidateView) mActivity
					.findViewById(R.id.bu_phone_vv);
			mViewHolder.nextSubmit = (Button) mActivity
					.findViewById(R.id.b_submit);
			mViewHolder.nextSubmit.setOnClickListener(this);
			listenPhoneText();
		}

	}

}
