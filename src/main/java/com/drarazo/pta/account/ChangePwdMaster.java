/*
 * Holds the views and the logic for changing a password with the old one. initUI finds the fields
 * and registers the logic as the submit button's listener; a click runs validate, which checks the
 * old password, the new password's format and the confirmation in that order and shows only the
 * first failing message. A valid form calls ResetPwdLogic.resetPwdByOldPwd with the activity's
 * cuid. Success stores the new password in the saved account info and closes the screen; failure
 * shows a toast, logs the code and also closes the screen.
 */
package com.drarazo.pta.account;

import android.view.View;
import android.widget.Button;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.PhoneHolder;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

interface ChangePwdMaster
{
	public static class ChangePwdViewHolder
	{
		LabelEditText let_old_pwd;
		LabelEditText let_pwd;
		LabelEditText let_pwd_confrim;
		Button submit;
	}
	
	class ChangePwdlogic extends UILogic<PtaActivity, ChangePwdViewHolder> implements Button.OnClickListener,PtaUI,ResetPwdMaster
	{
		static final String TAG = ChangePwdlogic.class.getName();
		
		/**
		 * Field initializers run after the super constructor returns, so mActivity here is
		 * whatever UILogic's constructor assigned.
		 */
		private ResetPwdLogic resetPwdLogic = new ResetPwdLogic(mActivity);
		
		public ChangePwdlogic(PtaActivity changePwd,ChangePwdViewHolder mViewHolder) {
			super(changePwd, mViewHolder);
		}


		@Override
		public void onClick(View v)
		{
			// Only the submit button is handled; clicks from any other view are ignored.
			if(v.getId() == mViewHolder.submit.getId())
			{
				if(validate())
				{
					mActivity.showLoading();
					resetPwdLogic.resetPwdByOldPwd(mActivity.cuid, getOldPwd(), getPwd(), new ResetPwdByOldPwdListener() {
						@Override
						public void resetSuccess(String cuid, String oldPwd, String newPwd) {
							AccoutInfo accoutInfo = PtaApplication.getAccoutInfo();
							// The stored password comes from the new-password field as read at
							// callback time, not from the newPwd argument.
							accoutInfo.setPassword(getPwd());
							//把本地的密码更新
							AccoutInfoHolder.saveOrUpdate(accoutInfo);
							
							mActivity.finish();
							// The loading indicator is dismissed after finish, while the activity
							// is still finishing.
							mActivity.dismissLoading();
						}
						@Override
						public void resetFailed(int error) {
							mActivity.dismissLoading();
							ToastHolder.showErrorToast(mActivity,"遗憾，没修改成功!");
							PtaDebug.e(TAG, "更改密码失败："+error);
						    mActivity.finish();
						}
					});
				}
			}
		}


		private boolean validate() {
			boolean validate = true;
			
			// Empty or pattern-failing old passwords stop validation here, so later checks run
			// only once this one passes.
			if(StringUtils.isEmpety(getOldPwd()) || !RegExpValidator.IsPassword(getOldPwd()))
			{
				ToastHolder.showErrorToast(mActivity,R.string.pwd_old_pwd_error);
				validate = false;
			}else if(StringUtils.isEmpety(getPwd()) || !RegExpValidator.IsPassword(getPwd()))				
			{
				ToastHolder.showErrorToast(mActivity,R.string.pwd_new_pwd_error);
				validate = false;
			}else if(!getPwd().equals(mViewHolder.let_pwd_confrim.getEdit()))
			{
				ToastHolder.showErrorToast(mActivity,R.string.pwd_confrim_error);
				validate = false;
			}
			
			return validate;
		}
		
		public void setOldPwd(String  phone)
		{
			mViewHolder.let_old_pwd.setText(phone);
		}
		
		public String  getOldPwd()
		{
			// The old password text is passed through PhoneHolder.getPhone before it is validated
			// or sent.
			return  PhoneHolder.getPhone(mViewHolder.let_old_pwd.getEdit());
		}
		
		public String getPwd()
		{
			return  mViewHolder.let_pwd.getEdit();
		}
		

		/**
		 * Must run before any click or getter call, since it fills the holder fields those methods
		 * read.
		 */
		@Override
		public void initUI(Object... parmas) {
			mViewHolder.let_old_pwd = (LabelEditText) mActivity.findViewById(R.id.let_old_pwd);
			
			mViewHolder.let_pwd = (LabelEditText)mActivity.findViewById(R.id.let_pwd);
			mViewHolder.let_pwd_confrim = (LabelEditText)mActivity.findViewById(R.id.let_pwd_confrim);
			mViewHolder.submit = (Button) mActivity.findViewById(R.id.b_submit);
			mViewHolder.submit.setOnClickListener(this);
		}
		
	}
	
}
