/*
 * Wraps PasswordResetHandler for two reset paths: by old password for a cuid, and by verification
 * code for a mobile number. Each call builds a fresh handler whose callbacks forward to the
 * caller's listener, adding back the original arguments, with delivery tied to the activity's main
 * looper.
 */
package com.drarazo.pta.account;

import com.drarazo.pta.Protocol.Auth.IPasswordResetView;
import com.drarazo.pta.Protocol.Auth.PasswordResetHandler;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.UILogic;

public interface ResetPwdMaster {

	static class ResetPwdViewHolder {

	}

	/**
	 * On success the listener gets back the inputs it supplied, so the caller need not keep them.
	 */
	static interface ResetPwdByOldPwdListener {
		void resetSuccess(String cuid, String oldPwd, String newPwd);

		void resetFailed(int errorCode);
	}

	static interface ResetPwdByValidateCodeListener {
		void resetSuccess(String mobile, String newPwd);

		void resetFailed(int errorCode);
	}

	static class ResetPwdLogic extends
			UILogic<PtaActivity, ResetPwdViewHolder> {

		public ResetPwdLogic(PtaActivity t) {
			// The holder is empty because this logic touches no widgets.
			super(t, new ResetPwdViewHolder());
		}

		public void resetPwdByOldPwd(final String cuid, final String oldPwd,
				final String newPwd,
				final ResetPwdByOldPwdListener resetPwdByOldPwdListener) {
			PasswordResetHandler passwordResetHandler = new PasswordResetHandler(
					new IPasswordResetView() {

						@Override
						public void resetPasswordSuccess() {
							resetPwdByOldPwdListener.resetSuccess(cuid, oldPwd,
									newPwd);
						}

						@Override
						public void resetPasswordFailed(int errorCode) {
							resetPwdByOldPwdListener.resetFailed(errorCode);
						}
					}, mActivity.getMainLooper());
			// Sends mode 2 with the old password as the third argument; the code-based path sends
			// mode 1 instead.
			passwordResetHandler.resetPassword(cuid, 2, oldPwd, newPwd);
		}

		/**
		 * validateCode is not final because only the request uses it, not the callbacks.
		 */
		public void resetPwdByVaildateCode(final String mobile,
				String validateCode, final String newPwd,
				final ResetPwdByValidateCodeListener resetPwdByValidateCodeListener) {
			PasswordResetHandler passwordResetHandler = new PasswordResetHandler(
					new IPasswordResetView() {

						@Override
						public void resetPasswordSuccess() {
							resetPwdByValidateCodeListener.resetSuccess(mobile,
									newPwd);
						}

						@Override
						public void resetPasswordFailed(int errorCode) {
							resetPwdByValidateCodeListener
									.resetFailed(errorCode);
						}
					}, mActivity.getMainLooper());
			passwordResetHandler.resetPassword(mobile, 1, validateCode, newPwd);
		}
	}

}
