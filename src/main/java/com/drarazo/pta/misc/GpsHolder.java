/*
 * Asks LocationManager whether the GPS provider is on and, only when positioning is wanted and
 * off, opens the system location settings screen. No state is kept between calls, and a null
 * LocationManager opens nothing.
 */
package com.drarazo.pta.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Satellite positioning for the traffic map. An app can't switch it itself: when it is wanted and
 * off, the user is taken to the location settings to switch it on.
 */
public final class GpsHolder {

	private GpsHolder() {
	}

	/**
	 * on: opens the location settings if positioning is off. Switching it off is left to the user.
	 */
	public static void toggerGPS(Context context, boolean on) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (on && lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			if (!(context instanceof Activity)) {
				// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that
				// is not an Activity, since such a Context has no task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
}
