/*
 * Wraps ExistedCheckHandler in three methods that ask whether a mobile number, email or group name
 * already exists. The three differ only in the CheckType index sent with the value. Each call
 * builds a new handler bound to the activity's main looper and adapts its callbacks to
 * CheckExistedListener, dropping the type argument.
 */
package com.drarazo.pta.account;

import com.drarazo.pta.Protocol.Auth.ExistedCheckHandler;
import com.drarazo.pta.Protocol.Auth.IExistedCheckView;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.UILogic;

public interface CheckExistedMaster {

	/**
	 * Empty holder that exists only to satisfy UILogic's type parameter.
	 */
	public static class ExistedCheckViewHolder {}

	public static class CheckExistedLogic extends
			UILogic<PtaActivity, ExistedCheckViewHolder> {

		public CheckExistedLogic(PtaActivity t) {
			super(t, new ExistedCheckViewHolder());
		}

		public void checkExisted_Mobile(String mobilePhone,
				final CheckExistedListener checkExistedListener) {

			new ExistedCheckHandler(new IExistedCheckView() {

				@Override
				public void checkSuccess(int ret, int type) {
					// The handler's ret value is passed to the listener unchanged as isExisted.
					checkExistedListener.onSuccess(ret);
				}

				@Override
				public void checkFailed(int errorCode, int type) {
					checkExistedListener.onFail(errorCode);
				}
			}, mActivity.getMainLooper()).check(mobilePhone,
					CheckType.MOBILE_PHONE.index);
		}

		public void checkExisted_Email(String email,
				final CheckExistedListener checkExistedListener) {

			new ExistedCheckHandler(new IExistedCheckView() {

				@Override
				public void checkSuccess(int ret, int type) {
					checkExistedListener.onSuccess(ret);
				}

				@Override
				public void checkFailed(int errorCode, int type) {
					checkExistedListener.onFail(errorCode);
				}
			}, mActivity.getMainLooper()).check(email, CheckType.EMAIL.index);
		}

		public void checkExisted_GroupName(String groupName,
				final CheckExistedListener checkExistedListener) {

			new ExistedCheckHandler(new IExistedCheckView() {

				@Override
				public void checkSuccess(int ret, int type) {
					checkExistedListener.onSuccess(ret);
				}

				@Override
				public void checkFailed(int errorCode, int type) {
					checkExistedListener.onFail(errorCode);
				}
			}, mActivity.getMainLooper()).check(groupName,
					CheckType.GROUP_NAME.index);
		}
	}

	public interface CheckExistedListener {
		void onSuccess(int isExisted);

		void onFail(int errorCode);
	}

	/**
	 * The index, 1, 2 or 3, is the type value sent by check.
	 */
	static enum CheckType {

		MOBILE_PHONE(1), EMAIL(2), GROUP_NAME(3);

		public int index = 0;

		CheckType(int index) {
			this.index = index;
		}
	}
}
