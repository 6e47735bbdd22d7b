/*
 * Connects the bottom bar of the traffic screen to report screens and to route and favourite
 * navigation. The report buttons, and the items of a pop-up menu opened by the other button, all
 * go through startReportActivity. It reads the current location and reportAlpha from the location
 * logic and starts a report screen for a result. The route and favourite buttons hand off to the
 * traffic extends logic.
 */
package com.drarazo.pta.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.esri.core.geometry.Point;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.ReportType;
import com.drarazo.pta.report.Report4Congestion;
import com.drarazo.pta.report.Report4Other;
import com.drarazo.pta.widget.BuPopMenu;
import com.drarazo.pta.widget.BuPopMenuMaster;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;

// 底部
interface BottomMaster {

	/**
	 * Acts as click handler for all six bottom buttons and builds the pop-up menu for the
	 * remaining report kinds.
	 */
	class BottomLogic extends UILogic<PtaActivity, BottomViewHolder> implements
			PtaUI, BuPopMenuMaster {
		static final String TAG = BottomLogic.class.getName();

		private BuPopMenu buPopupMenu;

		private MyLocationMaster.MyLocationLogic myLocationLogic;
		private TrafficExtendsMaster.TrafficExtendsLogic trafficExtendsLogic;

		public BottomLogic(PtaActivity t,
				MyLocationMaster.MyLocationLogic myLocationLogic, TrafficExtendsMaster.TrafficExtendsLogic trafficExtendsLogic) {
			super(t, new BottomViewHolder());
			this.myLocationLogic = myLocationLogic;
			this.trafficExtendsLogic = trafficExtendsLogic;
		}

		/**
		 * Buttons are matched by view id. The other button shows the pop-up anchored to the bottom
		 * bar with a vertical offset equal to the bar's measured height.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.traffic_traffic_offense.getId()) { // 交通违规
				startReportActivity(Report4Other.class, ReportType.TRAFFIC_VIOLATION.index, 0,
						mActivity.getString(R.string.traffic_traffic_offense));

			} else if (v.getId() == mViewHolder.traffic_traffic_accidents.getId()) { // 交通事故
				startReportActivity(Report4Other.class, ReportType.TRAFFIC_ACCIDENT.index, 0,
						mActivity.getString(R.string.traffic_traffic_accidents));

			} else if (v.getId() == mViewHolder.traffic_menu_other.getId()) { // 其它
				// A new menu is built on each press, replacing the previous reference.
				initBuPopupMenu();
				buPopupMenu.show(mViewHolder.laucher_bottom_bar, Gravity.BOTTOM,
						0, mViewHolder.laucher_bottom_bar.getMeasuredHeight());

			} else if (v.getId() == mViewHolder.traffic_menu_report.getId()) { // 交通堵塞
				startReportActivity(Report4Congestion.class, ReportType.TRAFFIC_JAM.index, 0, "");
			} else if (v.getId() == mViewHolder.traffic_my_road.getId()) { // 我的路线
				trafficExtendsLogic.toMyRoute();
			} else if (v.getId() == mViewHolder.traffic_menu_favorite.getId()) { // 收藏
				trafficExtendsLogic.toPOIFavorities();
			}
		}

		/**
		 * reportType, reportLevel and reportName are passed through unchanged, while the location
		 * and reportAlpha come from myLocationLogic at call time.
		 */
		final void startReportActivity(Class<?> clazz, int reportType, int reportLevel, String reportName) {
			Point point = myLocationLogic
					.getCurrentPoint(false);
			int reportAlpha = myLocationLogic.getReportAlpha();
			
			Bundle bundle = new Bundle();
			// Without a valid current point nothing starts and an error toast is shown instead,
			// and an open pop-up stays open.
			if(GisHolder.isValidateData(point)){
				bundle.putDouble("pointX", point.getX());
				bundle.putDouble("pointY", point.getY());
				bundle.putInt("reportType", reportType);
				bundle.putInt("reportLevel", reportLevel);
				bundle.putString("reportName", reportName);
				bundle.putString("file_name", "");
				bundle.putInt("reportAlpha", reportAlpha);

				if (null != clazz) {
					Intent intent = new Intent(mActivity, clazz);
					intent.putExtras(bundle);
					// Started for a result with request code 3345, so the result comes back to the
					// activity under that code.
					StartHelper.start4ResultActivity(mActivity, intent,
							3345);
				}

				// Closes the pop-up after a report is started. buPopupMenu stays null until the
				// other button has been pressed once.
				if (null != buPopupMenu)
					buPopupMenu.dismiss();
			}else{
				ToastHolder.showErrorToast(mActivity,R.string.location_error);
			}

		}

		/**
		 * Must run before any click arrives, since onClick reads the button ids from the view
		 * holder.
		 */
		@Override
		public void initUI(Object... params) {
			mViewHolder.mapView = (MochaMapView) mActivity
					.findViewById(R.id.mapview);
			mViewHolder.laucher_bottom_bar = (LinearLayout) mActivity
					.findViewById(R.id.laucher_bottom_bar);
			mViewHolder.traffic_traffic_offense = (Button) mActivity
					.findViewById(R.id.traffic_traffic_offense);
			mViewHolder.traffic_traffic_accidents = (Button) mActivity
					.findViewById(R.id.traffic_traffic_accidents);
			mViewHolder.traffic_menu_other = (Button) mActivity
					.findViewById(R.id.traffic_menu_other);
			mViewHolder.traffic_menu_report = (Button) mActivity
					.findViewById(R.id.traffic_menu_report);
			mViewHolder.traffic_my_road = (Button) mActivity
					.findViewById(R.id.traffic_my_road);
			mViewHolder.traffic_menu_favorite = (Button) mActivity
					.findViewById(R.id.traffic_menu_favorite);

			mViewHolder.traffic_traffic_offense.setOnClickListener(this);
			mViewHolder.traffic_traffic_accidents.setOnClickListener(this);
			mViewHolder.traffic_menu_other.setOnClickListener(this);
			mViewHolder.traffic_menu_report.setOnClickListener(this);
			mViewHolder.traffic_my_road.setOnClickListener(this);
			mViewHolder.traffic_menu_favorite.setOnClickListener(this);

		}

		/**
		 * Device reports share one type and differ only by level: covers 1, traffic signal 2,
		 * bridge 3. The other items use level 0.
		 */
		private void initBuPopupMenu() {
			buPopupMenu = new BuPopMenu(mActivity, new BuPopMenuListener() {
				@Override
				public void traffic_bridge_abnormal() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_DEVICE.index, 3,
							mActivity.getString(R.string.traffic_bridge_abnormal));
				}

				@Override
				public void traffic_traffic_signal() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_DEVICE.index, 2,
							mActivity.getString(R.string.traffic_traffic_signal));
				}

				@Override
				public void traffic_covers() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_DEVICE.index, 1,
							mActivity.getString(R.string.traffic_covers));
				}

				@Override
				public void traffic_traffic_accidents() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_ACCIDENT.index, 0,
							mActivity.getString(R.string.traffic_traffic_accidents));
				}

				@Override
				public void traffic_construction() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_CONSTRUCTION.index, 0,
							mActivity.getString(R.string.traffic_construction));
				}

				@Override
				public void traffic_traffic_offense() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_VIOLATION.index, 0,
							mActivity.getString(R.string.traffic_traffic_offense));
				}

				@Override
				public void traffic_traffic_control() {
					startReportActivity(Report4Other.class, ReportType.TRAFFIC_FORBIDDEN.index, 0,
							mActivity.getString(R.string.traffic_traffic_control));
				}

				// Keeps the other button highlighted while the pop-up is shown.
				@Override
				public void onShow() {
					mViewHolder.traffic_menu_other.setSelected(true);
				}

				@Override
				public void onDismiss() {
					mViewHolder.traffic_menu_other.setSelected(false);
				}
			});

		}
	}

	/**
	 * Views looked up by initUI.
	 */
	class BottomViewHolder {
		MochaMapView mapView;

		LinearLayout laucher_bottom_bar;

		/** 交通违法 */
		Button traffic_traffic_offense;
		/** 交通事故 */
		Button traffic_traffic_accidents;
		/** 其它 */
		Button traffic_menu_other;
		/** 报拥堵 */
		Button traffic_menu_report;
		/** 我的路线 */
		Button traffic_my_road;
		/** 收藏 */
		Button traffic_menu_favorite;

	}
}
