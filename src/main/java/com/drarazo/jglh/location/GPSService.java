/*
 * Android service that listens to raw GPS fixes and drops some of them by time and accuracy in
 * GPSLocationListener. It records each kept fix in the package's LocationManager point cache and
 * broadcasts a converted copy to the app's own receivers. Updates are requested in onCreate and
 * removed in onUnbind or onDestroy.
 */
package com.drarazo.jglh.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;

public class GPSService extends Service {

	public final static String GPS_LOACTION_BRAODCAST_ACTION = "com.drarazo.jglh.gis.gps.OriginalPoint.location_ACTION";
	/**
	 * Fully qualified because this package has its own LocationManager class, which is used below
	 * as the point cache.
	 */
	private android.location.LocationManager locationManager;
	private LocationListener locationListener;
	private static final int MIN_LOCATION_TIME = 0;
	private static final int MIN_LOCATION_DISTANCE = 0;
	private static final int LOCATION_UPDATE_PERIOD_MSEC = 500;
	private ICoordinateTransfer transfer = new EvilTransfer();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		locationManager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
		locationListener = new GPSLocationListener(LOCATION_UPDATE_PERIOD_MSEC, true);
		// Zero minimum time and zero minimum distance request every fix, and the listener does the
		// thinning.
		locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, MIN_LOCATION_TIME, MIN_LOCATION_DISTANCE, locationListener);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		destroyListener();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		destroyListener();
		super.onDestroy();
	}

	private void destroyListener() {
		if (locationManager != null && locationListener != null) locationManager.removeUpdates(locationListener);
	}

	public class GPSLocationListener implements LocationListener {

		private static final float INVALID_ACCURACY = 20;

		public GPSLocationListener(long interval, boolean accuracyUpdated) {
			intervalThreshold = interval;
			t = 0;
			accuracy = INVALID_ACCURACY;
			this.accuracyUpdated = accuracyUpdated;
			locationUpdated = false;
		}

		public void onLocationChanged(Location location) {
			locationUpdated = false;
			if (location != null) {
				if (accuracyUpdated) {
					// Starting a new window resets the best accuracy, so a fix reporting 20 or
					// worse can pass only because enough time has elapsed.
					if (location.getTime() - t >= intervalThreshold) {
						accuracy = INVALID_ACCURACY;
					}
					if (location.hasAccuracy()) {
						float fCurrentAccuracy = location.getAccuracy();
						if (fCurrentAccuracy > 0 && fCurrentAccuracy < accuracy) {
							locationUpdated = true;
							accuracy = fCurrentAccuracy;
						}
					}
				}//if
				// A fix is kept if the interval has passed or its accuracy beat the window's best.
				// With interval 500: a fix at 1000 ms with accuracy 8 is kept and t becomes 1000;
				// a fix at 1200 with accuracy 5 is kept because it is better; a fix at 1300 with
				// accuracy 6 is dropped.
				if (location.getTime() - t >= intervalThreshold || locationUpdated) {
					 t = location.getTime();
					 // The cache gets the raw GPS coordinates; only the broadcast carries the
					 // toMars output.
					 LocationManager.getInstance().addPoint(new Point(location.getLongitude(), location.getLatitude()));
					 updateLocation(location);
				}//if
			}//if
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			this.status = status;
		}

		private long intervalThreshold;
		private long t;
		private float accuracy;
		private boolean accuracyUpdated;
		private boolean locationUpdated;
		public int status;

	}//LocationListener

	public void updateLocation(Location location) {
		Point point = transfer.toMars(location.getLongitude(), location.getLatitude());
		Bundle bundle = new Bundle();
		bundle.putDouble("x", point.x);
		bundle.putDouble("y", point.y);
		Intent intent = new Intent(GPS_LOACTION_BRAODCAST_ACTION);
		intent.putExtras(bundle);
		// The broadcast goes to this app's own receivers only, so no other app reads the position.
		// Extra "x" is longitude and "y" is latitude.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

}
