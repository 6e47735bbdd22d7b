package com.drarazo.pta.traffic;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.drarazo.pta.Protocol.Navigation.GPSOffsetHandler;
import com.drarazo.pta.Protocol.Navigation.GPSPoint;
import com.drarazo.pta.Protocol.Navigation.GPSPointHandler;
import com.drarazo.pta.Protocol.Navigation.IGPSOffsetView;
import com.drarazo.pta.Protocol.Navigation.IGPSPointView;
import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.GpsLocationMaster;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.Collections;

public interface LocationMaster {

	/**
	 * Follows the user: listens to the GPS, has the server shift each fix onto the map's
	 * coordinates (GPSOffsetHandler; the fix as it is when that fails), and hands the place to the
	 * map (TrafficLogic) and to the screens that listen (GpsLocationMaster), and uploads it
	 * (GPSPointHandler).
	 */
	class LocationLogic implements LocationListener, IGPSOffsetView, IGPSPointView {
		static final String TAG = LocationLogic.class.getSimpleName();

		private final PtaActivity mActivity;
		private final LocationManager locationManager;
		private TrafficMaster.TrafficLogic gisLogic;
		private boolean bound;
		private Location fix;

		public LocationLogic(PtaActivity activity) {
			mActivity = activity;
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		}

		public void setGisLogic(TrafficMaster.TrafficLogic gisLogic) {
			this.gisLogic = gisLogic;
		}

		/**
		 * Starts listening (the last known fix first); does nothing while listening.
		 */
		public void bindStatecraftService() {
			if (bound || locationManager == null) {
				return;
			}
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, PtaApplication.getGpsFetchFrequency(),
						PtaApplication.getGpsMinDistance(), this, Looper.getMainLooper());
				bound = true;
				Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (last != null) {
					onLocationChanged(last);
				}
			} catch (RuntimeException e) {
				PtaDebug.e(TAG, "no GPS", e);
			}
		}

		public void unBindGspService() {
			if (bound) {
				locationManager.removeUpdates(this);
				bound = false;
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			new GPSOffsetHandler(this, Looper.getMainLooper()).offsetGPS(location.getLongitude(), location.getLatitude(),
					GPSOffsetHandler.GPS_OFFSET);
		}

		@Override
		public void offsetGPSLocationSuccess(Point point) {
			if (!bound) {
				return;
			}
			gisLogic.updateLocation(new com.esri.core.geometry.Point(point.x, point.y));
			GpsLocationMaster.GpsLocationBroadCastLogic.send(mActivity, point.x, point.y);
			GPSPoint gpsPoint = new GPSPoint();
			gpsPoint.setX(point.x);
			gpsPoint.setY(point.y);
			gpsPoint.setT(fix.getTime());
			new GPSPointHandler(this).submitGPSLocation(mActivity.cuid, Collections.singletonList(gpsPoint));
		}

		@Override
		public void offsetGPSLocationFailed(int errCode) {
			PtaDebug.e(TAG, "offset failed: " + errCode);
			offsetGPSLocationSuccess(new Point(fix.getLongitude(), fix.getLatitude()));
		}

		@Override
		public void submitGPSPointsSuccess(GPSPoint point) {
		}

		@Override
		public void submitGPSPointsFailed(int errCode) {
			PtaDebug.e(TAG, "upload failed: " + errCode);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
