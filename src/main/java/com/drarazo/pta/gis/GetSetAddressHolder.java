/*
 * Resolves addresses for views through lookUp. lookUp first tags the view with the place's key,
 * then answers from the cache or starts a server request. Later replies are checked against that
 * tag, so a row reused for another place ignores the old reply, though that reply still fills the
 * cache.
 */
package com.drarazo.pta.gis;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarazo.pta.Protocol.POI.AddressGetHandler;
import com.drarazo.pta.Protocol.POI.IAddressGetView;
import com.drarazo.pta.R;
import com.calrelor.pta.lib.debug.PtaDebug;

/**
 * Shows the address of a place in a view: from the cache when it was looked up before, else once
 * the server (AddressGetHandler, each lookup on a thread of its own) has answered. A view that
 * shows another place by then (a list row used again) is left alone.
 */
public class GetSetAddressHolder {

	static final String TAG = GetSetAddressHolder.class.getSimpleName();

	interface Found {
		/** address: null when the server knows none. */
		void address(String address);
	}

	final BuAddressMemoryCache cache;

	/**
	 * threads: how many lookups the callers expect at once; each runs on the handler's own thread.
	 */
	public GetSetAddressHolder(int threads, BuAddressMemoryCache cache) {
		this.cache = cache;
	}

	/**
	 * The view keeps its text (title) until the address of x, y replaces it; it keeps it when there
	 * is none.
	 */
	public void getText(String title, double x, double y, final TextView target) {
		lookUp(x, y, target, new Found() {
			@Override
			public void address(String address) {
				// A null address means failure or that none is known, and the title stays.
				if (address != null) {
					target.setText(address);
				}
			}
		});
	}

	void lookUp(final double x, final double y, final View target, final Found found) {
		final String key = BuAddressMemoryCache.key(x, y);
		target.setTag(R.id.address_tv, key);
		String cached = cache.get(x, y);
		if (cached != null) {
			// A cache hit answers at once, on the caller's thread, before this method returns.
			found.address(cached);
			return;
		}
		new AddressGetHandler(new IAddressGetView() {
			@Override
			public void getAddressSuccess(String address) {
				cache.put(x, y, address);
				if (key.equals(target.getTag(R.id.address_tv))) {
					found.address(address);
				}
			}

			@Override
			public void getAddressFailed(int errorcode) {
				PtaDebug.e(TAG, "address of " + key + " failed: " + errorcode);
				// Failures are not cached, so the same place is asked again next time.
				if (key.equals(target.getTag(R.id.address_tv))) {
					found.address(null);
				}
			}
		}, Looper.getMainLooper()).getAddress(x, y);
	}
}
