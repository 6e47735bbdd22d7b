package com.drarazo.pta.gis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The user's position as the traffic map has it (TrafficMaster's LocationLogic sends it), for the
 * screens that want it.
 */
public interface GpsLocationMaster {

	String ACTION = "com.drarazo.pta.gis.GPS_LOCATION_ACTION";

	interface GpsLocationBroadcastListener {
		void updateCurrentLocation(double x, double y);
	}

	class GpsLocationBroadCastLogic extends BroadcastReceiver {
		private final Activity activity;
		private final GpsLocationBroadcastListener listener;
		private boolean registered;

		public GpsLocationBroadCastLogic(Activity activity, GpsLocationBroadcastListener listener) {
			this.activity = activity;
			this.listener = listener;
		}

		/**
		 * Sends a position (lon/lat) to the registered listeners.
		 */
		public static void send(Context context, double x, double y) {
			context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("x", x).putExtra("y", y));
		}

		public void register() {
			if (!registered) {
				activity.registerReceiver(this, new IntentFilter(ACTION));
				registered = true;
			}
		}

		public void unregister() {
			if (registered) {
				activity.unregisterReceiver(this);
				registered = false;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			listener.updateCurrentLocation(intent.getDoubleExtra("x", 0), intent.getDoubleExtra("y", 0));
		}
	}
}
