// Stands in for the AMap (Gaode) location SDK: hands every request on to android.location.LocationManager,
// so fixes set on the device (or on Robolectric's shadow) reach the listener as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationManagerProxy {

	/** AMap's own mixed provider: the network provider, plus GPS once setGpsEnable(true). */
	private static final String LBS = "lbs";

	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager manager;
	private final ArrayList<Relay> relays = new ArrayList<Relay>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new LocationManagerProxy(app);
		return instance;
	}

	public synchronized void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (LBS.equals(provider)) {
			listen(LocationManager.NETWORK_PROVIDER, minTime, minDistance, listener, true);
			if (gpsEnable)
				listen(LocationManager.GPS_PROVIDER, minTime, minDistance, listener, true);
		} else {
			listen(provider, minTime, minDistance, listener, false);
		}
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		for (Iterator<Relay> it = relays.iterator(); it.hasNext();) {
			Relay r = it.next();
			if (r.target == listener) {
				manager.removeUpdates(r);
				it.remove();
			}
		}
	}

	/** Adds GPS to (or takes it from) the "lbs" requests already made. */
	public synchronized void setGpsEnable(boolean enable) {
		if (enable == gpsEnable)
			return;
		gpsEnable = enable;
		for (Relay r : new ArrayList<Relay>(relays)) {
			if (!r.lbs)
				continue;
			if (enable && LocationManager.NETWORK_PROVIDER.equals(r.provider)) {
				listen(LocationManager.GPS_PROVIDER, r.minTime, r.minDistance, r.target, true);
			} else if (!enable && LocationManager.GPS_PROVIDER.equals(r.provider)) {
				manager.removeUpdates(r);
				relays.remove(r);
			}
		}
	}

	private void listen(String provider, long minTime, float minDistance, AMapLocationListener listener, boolean lbs) {
		Relay r = new Relay(provider, minTime, minDistance, listener, lbs);
		try {
			manager.requestLocationUpdates(provider, minTime, minDistance, r);
			relays.add(r);
		} catch (RuntimeException e) {
			// no such provider on this device, or no location permission
			listener.onProviderDisabled(provider);
		}
	}

	private static class Relay implements LocationListener {
		final String provider;
		final long minTime;
		final float minDistance;
		final AMapLocationListener target;
		final boolean lbs;

		Relay(String provider, long minTime, float minDistance, AMapLocationListener target, boolean lbs) {
			this.provider = provider;
			this.minTime = minTime;
			this.minDistance = minDistance;
			this.target = target;
			this.lbs = lbs;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Each fix reaches the listener as Android reports it, in WGS-84. The AMap SDK instead
			// reports positions in China in its offset GCJ-02 coordinates.
			target.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onProviderDisabled(String p) {
			target.onProviderDisabled(p);
		}

		@Override
		public void onProviderEnabled(String p) {
			target.onProviderEnabled(p);
		}

		@Override
		public void onStatusChanged(String p, int status, Bundle extras) {
			target.onStatusChanged(p, status, extras);
		}
	}
}
