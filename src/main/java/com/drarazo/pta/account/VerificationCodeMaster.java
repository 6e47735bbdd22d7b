/*
 * Validates an email address or mobile number, then either requests a verification code for it or
 * checks a code the user typed. Each public method checks its input with RegExpValidator and shows
 * an error toast on failure. Otherwise it builds a request or verification handler with an
 * anonymous callback and the activity's main looper, passing 2 for email and 1 for mobile. The
 * callbacks are forwarded to the two listener interfaces at the end of the file, so callers learn
 * the outcome only through those.
 */
package com.drarazo.pta.account;

import com.drarazo.pta.Protocol.Auth.CodeVerificateHandler;
import com.drarazo.pta.Protocol.Auth.ICodeVerificateView;
import com.drarazo.pta.Protocol.Auth.IVerificationCodeRequestView;
import com.drarazo.pta.Protocol.Auth.VerificationCodeRequestHandler;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.RegExpValidator;

public interface VerificationCodeMaster {

	/**
	 * Holds no views; an empty instance is still handed to the UILogic constructor.
	 */
	static class VerificationCodeViewHolder {

	}

	static class VerificationCodeLogic extends
			UILogic<PtaActivity, VerificationCodeViewHolder> {

		public VerificationCodeLogic(PtaActivity t) {
			super(t, new VerificationCodeViewHolder());
		}

		/**
		 * On an invalid address only a toast appears, and the listener is never called.
		 */
		public void request4Email(final String email,
				final RequestVerfityCodeListener verfityCodeListener) {
			if (!RegExpValidator.isEmail(email)) {
				ToastHolder.showErrorToast(this.mActivity, "Email 地址不合法！");
			} else {
				new VerificationCodeRequestHandler(
						new IVerificationCodeRequestView() {

							@Override
							public void requestVerificationCodeSuccess(
									int result, int type) {
							  // The listener gets the result value, and the callback's type
							  // argument is dropped; onFail likewise gets only the error code.
							  verfityCodeListener.onSuccess(result);
							}

							@Override
							public void requestVerificationCodeFailed(
									int errorcode, int type) {
								verfityCodeListener.onFail(errorcode);
							}
						}, this.mActivity.getMainLooper()).request(email,
						2);
			}
		}

		public void request4Mobile(final String mobile,
				final RequestVerfityCodeListener verfityCodeListener) {
			// Same flow as request4Email, but the number is checked with isHandlerPhone and the
			// request is sent with 1.
			if (!RegExpValidator.isHandlerPhone(mobile)) {
				ToastHolder.showErrorToast(this.mActivity, "手机号不合法！");
			} else {
				new VerificationCodeRequestHandler(
						new IVerificationCodeRequestView() {

							@Override
							public void requestVerificationCodeSuccess(
									int result, int type) {
							  	verfityCodeListener.onSuccess(result);
							}

							@Override
							public void requestVerificationCodeFailed(
									int errorcode, int type) {
								verfityCodeListener.onFail(errorcode);
							}
						}, this.mActivity.getMainLooper()).request(mobile,
						1);

			}
		}

		public void validate4Mobile(final String mobile, final String code,
				final ValidateVerfityCodeListener validateListener) {
			// Unlike validate4Email, an invalid number here only shows a toast and does not call
			// the listener.
			if (!RegExpValidator.isHandlerPhone(mobile)) {
				ToastHolder.showErrorToast(this.mActivity, "手机号不合法！");
			} else {
				new CodeVerificateHandler(new ICodeVerificateView() {

					@Override
					public void verificateCodeSuccess(int result, int type) {
						// Result 0 maps to onSuccess and 1 maps to onFail; any other value, for
						// example 2, reaches neither listener method.
						if (result == 1) {
							validateListener.onFail(result, type);
						} else if (result == 0) {
							validateListener.onSuccess(result, type);
						}
					}

					@Override
					public void verificateCodeFailed(int errorcode, int type) {
						validateListener.onFail(errorcode, type);
					}

				}, this.mActivity.getMainLooper()).verificate(mobile, code,
						1);

			}
		}

		public void validate4Email(final String email, final String code,
				final ValidateVerfityCodeListener validateListener) {
			if (!RegExpValidator.isEmail(email)) {
				ToastHolder.showErrorToast(this.mActivity, "Email 地址不合法！");
				// Reports the rejected address as a failure with code -1 and type 2.
				validateListener.onFail(-1, 2);
			} else {
				new CodeVerificateHandler(new ICodeVerificateView() {

					@Override
					public void verificateCodeSuccess(int result, int type) {
						if (result == 1) {
							validateListener.onFail(result, type);
						} else if (result == 0) {
							validateListener.onSuccess(result, type);
						}
					}

					@Override
					public void verificateCodeFailed(int errorcode, int type) {
						validateListener.onFail(errorcode, type);
					}

				}, this.mActivity.getMainLooper()).verificate(email, code,
						2);

			}
		}
	}

	public static interface RequestVerfityCodeListener {

		/**
		 * Receives the result value of the request callback, although the parameter is named type.
		 */
		public void onSuccess(int type);

		public void onFail(int errorcode);
	}

	public static interface ValidateVerfityCodeListener {

		public void onSuccess(int result, int type);

		public void onFail(int errorcode, int type);
	}

}
