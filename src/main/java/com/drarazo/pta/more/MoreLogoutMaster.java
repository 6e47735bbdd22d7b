/*
 * Asks for confirmation when the logout button is tapped and, if the user confirms, signs the
 * current account out and leaves this screen. initUI finds the button and sets the click listener,
 * onClick passes a tap to logoutAlert, and only the dialog's confirm callback performs the logout.
 */
package com.drarazo.pta.more;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.widget.BuAlertDailog;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.MemoryUtil;
import com.calrelor.pta.lib.misc.StartHelper;

interface MoreLogoutMaster {

	static class MoreLogoutLogic extends UILogic<PtaActivity, MoreLogoutViewHolder> implements PtaUI {

		MoreLogoutLogic(PtaActivity more) {
			super(more, new MoreLogoutViewHolder());
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.logout = (Button) mActivity.findViewById(R.id.logout);
			mViewHolder.logout.setOnClickListener(this);
		}

		private void logoutAlert() {
			BuAlertDailog.builder(mActivity, mActivity.getString(R.string.prompt_tip), "确定退出？", new BuAlertDailog.AlertOkAndCancelListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					// The uid and user name come from the application-wide account and are passed
					// to AccoutInfoHolder.logout.
					AccoutInfo accoutInfo = PtaApplication.getAccoutInfo();
					AccoutInfoHolder.logout(accoutInfo.getUid(), accoutInfo.getUserName());
					// The home screen is started from this activity before it finishes. forceClear
					// for the app's own package name runs last, after navigation has been
					// requested.
					StartHelper.toGateoryHome(mActivity);
					mActivity.finish();
					String packageName = MemoryUtil.getPackname(mActivity.getApplicationContext());
					MemoryUtil.forceClear(mActivity.getApplicationContext(), packageName);
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}).show();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.logout.getId()) {
				logoutAlert();
			}
		}
	}

	static class MoreLogoutViewHolder {
		Button logout;
	}
}
