package com.drarazo.pta.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.drarazo.pta.Protocol.Navigation.RouterInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.LocalCacheTiledServiceLayer;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.NetGpsStatusHelper;

public interface TrafficMaster {

	class TrafficViewHolder {
		MochaMapView mapView;
	}

	/**
	 * The traffic map. It lays the tiles, then builds and wires the logics drawn over them: the
	 * route (RouteMaster), the user's place (MyLocationMaster), the messages (MessageMaster), the
	 * long-press actions (MapLongPressMaster), the compass (CompassBoxMaster), the screen's turning
	 * (ASensorMaster) and the first zoom (AutoZoomMapMaster). Points it takes and gives are lon/lat.
	 */
	class TrafficLogic extends UILogic<PtaActivity, TrafficViewHolder> implements PtaUI, OnSingleTapListener,
			OnLongPressListener, OSensorMaster.OSensorListener, ASensorMaster.ASensorListener, SensorEventListener {

		/** The result of a report screen that sent its report, with its place in point_x, point_y. */
		static final int REPORT_SENT = 45057;

		AutoZoomMapMaster.AutoZoomMapLogic autoZoomMapLogic;
		RouteMaster.RouteLogic routeLogic;
		MyLocationMaster.MyLocationLogic myLocationLogic;
		MessageMaster.MessageLogic messageLogic;
		MapLongPressMaster.MapLongPressLogic mapLongPressLogic;
		CompassBoxMaster.CompassBoxLogic compassBoxLogic;
		ASensorMaster.ASensorLogic aSensorLogic;
		private final SensorManager sensorManager;

		public TrafficLogic(PtaActivity activity, TrafficViewHolder viewHolder) {
			super(activity, viewHolder);
			sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		}

		/**
		 * Opens the map where it was left (SystemParamHolder's last place).
		 */
		@Override
		public void initUI(Object... params) {
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			LocalCacheTiledServiceLayer tiles = new LocalCacheTiledServiceLayer(PtaApplication.getMapServer(), FileHolder.DIR_TMP);
			mViewHolder.mapView.addLayer(tiles);
			mViewHolder.mapView.centerAt(GisHolder.lonLat2Mercator(SystemParamHolder.getLasterPointer(false)), false);
			routeLogic = new RouteMaster.RouteLogic(mActivity, new RouteMaster.RouteLineListenser() {
				@Override
				public void onStartDrawRouteLine(Point beginPoint, Point endPoint) {
					mapLongPressLogic.drawStartPointer(beginPoint);
					mapLongPressLogic.drawEndPointer(endPoint);
				}

				@Override
				public void onClose() {
					mapLongPressLogic.clearAllMark();
				}
			});
			routeLogic.initUI();
			myLocationLogic = new MyLocationMaster.MyLocationLogic(mActivity, this);
			myLocationLogic.initUI();
			messageLogic = new MessageMaster.MessageLogic(mActivity, routeLogic);
			messageLogic.initUI();
			mapLongPressLogic = new MapLongPressMaster.MapLongPressLogic(mActivity, this);
			mapLongPressLogic.initUI();
			compassBoxLogic = new CompassBoxMaster.CompassBoxLogic(mActivity);
			compassBoxLogic.initUI();
			aSensorLogic = new ASensorMaster.ASensorLogic(mActivity, this);
			autoZoomMapLogic = new AutoZoomMapMaster.AutoZoomMapLogic(mActivity, tiles, new AutoZoomMapMaster.AutoZoomMapListener() {
				@Override
				public void autoSuccess(double[] mapResolutions) {
					mapLongPressLogic.setMapResolutions(mapResolutions);
					// after the zoom that follows this call: the bubbles merge by their distance on screen
					mViewHolder.mapView.post(new Runnable() {
						@Override
						public void run() {
							messageLogic.mergerAndDelMessages();
						}
					});
				}
			});
			autoZoomMapLogic.initUI();
			mViewHolder.mapView.setOnSingleTapListener(this);
			mViewHolder.mapView.setOnLongPressListener(this);
		}

		@Override
		public void onClick(View v) {
		}

		public void register() {
			messageLogic.registerReceiver();
		}

		public void unregister() {
			messageLogic.unregisterReceiver();
			autoZoomMapLogic.stop();
		}

		/**
		 * The accelerometer turns the screen; the orientation sensor turns the compass.
		 */
		public void registerSensor() {
			aSensorLogic.registerSensor();
			Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (orientation != null) {
				sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);
			}
		}

		public void unregisterSensor() {
			aSensorLogic.unRegister();
			sensorManager.unregisterListener(this);
			compassBoxLogic.mHandler.removeCallbacks(compassBoxLogic.mCompassViewUpdater);
		}

		/**
		 * The screen's size may have changed: the bubbles merge again.
		 */
		public void onConfigurationChanged() {
			messageLogic.mergerAndDelMessages();
		}

		/**
		 * A report sent from a report screen: the map goes to its place.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == REPORT_SENT && data != null) {
				Point at = new Point(data.getDoubleExtra("point_x", 0), data.getDoubleExtra("point_y", 0));
				if (GisHolder.isValidateData(at)) {
					mViewHolder.mapView.centerAt(GisHolder.lonLat2Mercator(at), true);
				}
			}
		}

		public void checkGpsOpened() {
			if (!NetGpsStatusHelper.isGPSEnabled(mActivity)) {
				ToastHolder.showErrorToast(mActivity, R.string.location_error);
			}
		}

		/**
		 * Keeps a picture of the map as it was left (its file name in SystemParamHolder).
		 */
		public void cropTrafficMochaMapView() {
			String fileName = FileHolder.RandomFileName.getPicFileName();
			FileHolder.savePic(GisHolder.getViewBitmap(mViewHolder.mapView, true), fileName);
			SystemParamHolder.saveOrUpdate(SystemParamHolder.Key.LAST_TRAFFIC_MAP_IMAGE_NAME, fileName);
		}

		public void saveCenterLocation() {
			SystemParamHolder.setLasterPointer(getMapCenterPoint());
		}

		public MyLocationMaster.MyLocationLogic getMyLocationLogic() {
			return myLocationLogic;
		}

		public Point getMapCenterPoint() {
			return GisHolder.mercator2lonLat(mViewHolder.mapView.getMochaCenter());
		}

		public void doRoutePlan(com.drarazo.pta.Protocol.Navigation.Point start, com.drarazo.pta.Protocol.Navigation.Point end) {
			routeLogic.doRoutePlan(start, end);
		}

		public void drawRouteLine(Point start, Point end, RouterInformation route) {
			routeLogic.drawRouteLine(start, end, route);
		}

		public void showPopupWindow(Point point, boolean hasAddress, String address) {
			mapLongPressLogic.showPopupWindow(GisHolder.lonLat2Mercator(point), hasAddress, address);
		}

		public void showMessageLayer() {
			messageLogic.showMessageLayer();
		}

		public void hindMessageLayer() {
			messageLogic.hindMessageLayer();
		}

		/**
		 * Closes the route bar, which takes the route and every mark off the map.
		 */
		public void autoClearAllMark() {
			routeLogic.mViewHolder.my_route_bar.dismiss();
		}

		/**
		 * The user's new place (LocationLogic).
		 */
		void updateLocation(Point lonLat) {
			mViewHolder.mapView.setGpsCenter(lonLat);
			myLocationLogic.myCurrentLocation(lonLat, false);
			messageLogic.updateCurrentGPSLocation(lonLat);
		}

		@Override
		public void onSingleTap(float x, float y) {
			messageLogic.showMessage(x, y);
			routeLogic.showMarkPoiSelect(x, y, mapLongPressLogic);
		}

		@Override
		public void onLongPress(float x, float y) {
			mapLongPressLogic.showPopupWindow(mViewHolder.mapView.toMapPoint(x, y), false, "");
		}

		@Override
		public void setCompassBoxAngle(SensorEvent event) {
			compassBoxLogic.updateAngle(event);
		}

		/**
		 * The stand-in map does not turn; the angle is kept for the next heading.
		 */
		@Override
		public void setMapViewRotationAngle(float from, float to) {
			PtaApplication.setLastMapAngle(to);
		}

		@Override
		public void portrait() {
			turnScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		@Override
		public void landscape() {
			turnScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		private void turnScreen(int orientation) {
			if (mActivity.getRequestedOrientation() != orientation) {
				mActivity.setRequestedOrientation(orientation);
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				setCompassBoxAngle(event);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
