/*
 * Fetches a user's profile from the server through UserInformationGetHandler and stores the
 * returned detail in UserDetailHolder. One overload only caches the result and logs failures; the
 * other also reports the outcome to a GetUserInfoListener. A looper given to the constructor is
 * passed on to the handler, otherwise the handler's constructor without a looper is used.
 */
package com.drarazo.pta.user;

import android.os.Looper;

import com.drarazo.pta.Protocol.User.IUserInformationGetView;
import com.drarazo.pta.Protocol.User.UserInformation;
import com.drarazo.pta.Protocol.User.UserInformationGetHandler;
import com.drarazo.pta.db.UserDetailHolder;
import com.calrelor.pta.lib.debug.PtaDebug;

public interface GetUserInfoMaster {

	class GetUserInfoLogic {

		static final String TAG = GetUserInfoLogic.class.getName();

		/**
		 * Stays null when the no-argument constructor is used, which selects the handler
		 * constructor without a looper.
		 */
		private Looper looper = null;

		public GetUserInfoLogic() {
			super();
		}

		public GetUserInfoLogic(Looper looper) {
			super();
			this.looper = looper;
		}

		public void getUserInfo(String uid) {
			IUserInformationGetView _vGetView = new IUserInformationGetView() {

				@Override
				public void getUserInfoSuccess(UserInformation info) {
					// A null info is silently ignored here, with nothing saved.
					if (null != info)
						UserDetailHolder.saveOrupdate(info.getDetail());
				}

				@Override
				public void getUserInfoFailed(int error) {
					PtaDebug.e(TAG, "get user info failed:" + error);
				}
			};
			if (null == looper) {
				new UserInformationGetHandler(_vGetView).getUserInfo(uid);
			} else {
				new UserInformationGetHandler(_vGetView, looper).getUserInfo(uid);
			}
		}

		public void getUserInfo(String uid, final GetUserInfoListener getUserInfoListener) {
			IUserInformationGetView _vGetView = new IUserInformationGetView() {

				@Override
				public void getUserInfoSuccess(UserInformation info) {
					// A null info is reported to the listener as failure code -1 instead of being
					// saved.
					if (null != info) {
						UserDetailHolder.saveOrupdate(info.getDetail());
						// The detail is saved before the listener runs, so the store is already
						// updated when onSuccess is called.
						getUserInfoListener.onSuccess(info);
					} else {
						getUserInfoListener.onFailed(-1);
					}
				}

				@Override
				public void getUserInfoFailed(int error) {
					PtaDebug.e(TAG, "get user info failed:" + error);
					getUserInfoListener.onFailed(error);
				}
			};

			if (null == looper) {
				new UserInformationGetHandler(_vGetView).getUserInfo(uid);
			} else {
				new UserInformationGetHandler(_vGetView, looper).getUserInfo(uid);
			}
		}
	}

	interface GetUserInfoListener {
		void onSuccess(UserInformation info);

		void onFailed(int error);
	}

}
