// Stands in for the AMap (Gaode) search SDK: reverse geocoding handed on to android.location.Geocoder on a worker
// thread, answered on the main thread (rCode 0 with the address, or FAILED when the Geocoder has none).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public final class GeocodeSearch {
	private static final int FAILED = 1;
	private static final int MAX_RESULTS = 5;

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) {
		listener = l;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					if (Geocoder.isPresent())
						found = new Geocoder(context, Locale.getDefault()).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), MAX_RESULTS);
				} catch (Exception e) {
					// no geocoder service or it failed: answered as FAILED below
				}
				final RegeocodeResult result = found == null || found.isEmpty() ? null : new RegeocodeResult(new RegeocodeAddress(found));
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onRegeocodeSearched(result, result == null ? FAILED : 0);
					}
				});
			}
		}, "GeocodeSearch").start();
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
