/*
 * Adds a generic report to the shared ReportLogic, with its type, level and title taken from the
 * launch Bundle, plus a camera button. Validation also demands a photo for some types. All clicks,
 * including the camera, are delegated to ReportLogic.
 */
package com.drarazo.pta.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

interface Report4OtherMaster extends ReportMaster {

	class OtherViewHolder extends ReportViewHolder {
		BuActionBar bu_action_bar;
	}

	class OtherLogic extends UILogic<PtaActivity, OtherViewHolder> implements
			PtaUI {

		static final String TAG = OtherLogic.class.getName();

		private ReportLogic reportLogic;

		/**
		 * These values are -1 only before initUI runs. Bundle.getInt returns 0 for an absent key,
		 * so a launch without reportType leaves type at 0.
		 */
		int type = -1;
		int level = -1;
		private String titleName = "";

		OtherLogic(PtaActivity t, OtherViewHolder v) {
			super(t, v);
		}

		@Override
		public void onClick(View v) {
			reportLogic.onClick(v);
		}

		public void registerLocation() {
			reportLogic.registerLocation();
		}

		public void unregisterLocation() {
			reportLogic.unregisterLocation();
		}

		@Override
		public void initUI(Object... params) {
			Bundle bundle = new Bundle();
			if (params != null && params[0] != null) {
				bundle = (Bundle) params[0];
			}
			level = bundle.getInt("reportLevel");
			type = bundle.getInt("reportType");
			// getString gives null when reportName is missing, and that null is then passed to
			// setTitle.
			titleName = bundle.getString("reportName");

			reportLogic = new ReportLogic(mActivity) {

				@Override
				protected int getReportType() {
					return type;
				}

				@Override
				protected int getLevel() {
					return level;
				}

				@Override
				protected boolean isValidate() {
					if (super.isValidate()) {
						return isSubValidate();
					} else {
						return super.isValidate();
					}
				}

			};
			// The original params are forwarded unchanged to the shared logic.
			reportLogic.initUI(params);
			mViewHolder.bu_action_bar = (BuActionBar) mActivity
					.findViewById(R.id.actionbar);
			mViewHolder.bu_action_bar.setTitle(titleName);
			mViewHolder.report_camera = (ImageView) mActivity
					.findViewById(R.id.report_camera);
			// The camera click goes through onClick to reportLogic.
			mViewHolder.report_camera.setOnClickListener(this);
		}

		// Report types 4 and 2 require a photo
		final boolean isSubValidate() {
			boolean ret = true;
			// For example, type 2 with no picture fails with a toast, while type 3 passes without
			// one.
			if ((type == 4 || type == 2) && !reportLogic.hasPic()) {
				ToastHolder.showErrorToast(mActivity, "有图有真相，请先拍照！");
				ret = false;
			}
			return ret;
		}

	}

}
