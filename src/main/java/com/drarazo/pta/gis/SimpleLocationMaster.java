/*
 * Keeps SystemParamHolder's last position current from the GPS provider. bindStatecraftService
 * registers this listener for updates on the main looper, using the app's frequency and minimum
 * distance, and replays the last known location at once. Each location is stored as a lon/lat
 * Point, and unBindGspService stops the updates. The bound flag pairs the two calls, so binding
 * twice registers only once.
 */
package com.drarazo.pta.gis;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.SystemParamHolder;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.esri.core.geometry.Point;

/**
 * For the screens that want the user's place without the map (Shake): listens to the GPS while
 * bound and keeps each fix (lon/lat) as the last place of SystemParamHolder. The traffic map's
 * LocationLogic listens the same way and does more with each fix.
 */
public interface SimpleLocationMaster {

	class SimpleLocationLogic implements LocationListener {
		static final String TAG = SimpleLocationLogic.class.getSimpleName();

		private final LocationManager locationManager;
		/**
		 * True from a successful request until unBindGspService; it is protected, so subclasses
		 * can read it.
		 */
		protected boolean bound;

		public SimpleLocationLogic(PtaActivity activity) {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		}

		/**
		 * Starts listening (the last known fix first); does nothing while listening.
		 */
		public void bindStatecraftService() {
			// A null manager means there is no location service, and binding then does nothing.
			if (bound || locationManager == null) {
				return;
			}
			// A missing location permission or a missing GPS provider makes the request throw a
			// RuntimeException; it is only logged, and bound stays false.
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, PtaApplication.getGpsFetchFrequency(),
						PtaApplication.getGpsMinDistance(), this, Looper.getMainLooper());
				// bound is set before the last known location is read, so a failure there still
				// leaves the updates registered and unbinding still removes them.
				bound = true;
				Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (last != null) {
					// A cached location is delivered at once, so the stored place is filled before
					// the first live update.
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
			// Longitude goes in as x and latitude as y, the lon/lat order GisHolder uses.
			SystemParamHolder.setLasterPointer(new Point(location.getLongitude(), location.getLatitude()));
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
