/*
 * Static checks of device state. Location checks ask LocationManager whether the GPS provider, or
 * either the GPS or the network provider, is enabled. The network check asks ConnectivityManager
 * for the active network, and the Wi-Fi check delegates to a library helper of the same name. Each
 * call looks up the system service afresh and keeps no state.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import java.lang.ref.WeakReference;

public final class NetGpsStatusHelper {

	public static boolean isGPSEnabled(Context paramContext) {
		WeakReference<Context> mContext = new WeakReference<Context>(
				paramContext);
		// Only the GPS provider counts here; network-based location is ignored.
		return ((LocationManager) mContext.get().getSystemService(
				Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isLocationEnable(Context paramContext) {
		WeakReference<Context> mContext = new WeakReference<Context>(
				paramContext);
		LocationManager localLocationManager = (LocationManager) mContext.get()
				.getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network location provider is enabled.
		return (localLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER))
				|| (localLocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public static boolean isNetworkAvailable(Context paramContext) {
		WeakReference<Context> mContext = new WeakReference<Context>(
				paramContext);
		Context mContext2 = mContext.get();
		return hasInternet(mContext2);
	}

	private static boolean hasInternet(Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean success = false;

		// With no active network the result stays false. Otherwise it is the active network's
		// isAvailable flag.
		if (connectionManager.getActiveNetworkInfo() != null) {
			success = connectionManager.getActiveNetworkInfo().isAvailable();
		}
		return success;
	}

	public static boolean isWIFIConnection() {
		// Delegates to the library class with the same simple name, so the package must be fully
		// qualified here.
		boolean available = com.calrelor.pta.lib.misc.NetGpsStatusHelper.isWIFIConnection();

		return available;

	}
}
