/*
 * Adds a known-address shortcut and an error text on top of the inherited lookup, and stops the
 * loading animation in every outcome.
 */
package com.drarazo.pta.gis;

import com.drarazo.pta.R;
import com.drarazo.pta.widget.BuAddress;
import com.calrelor.pta.lib.misc.StringUtils;

/**
 * GetSetAddressHolder for the address line with its loading animation (BuAddress).
 */
public class GetSetBuAddressHolder extends GetSetAddressHolder {

	public GetSetBuAddressHolder(int threads, BuAddressMemoryCache cache) {
		super(threads, cache);
	}

	/**
	 * A known address (not empty) is shown as it is; else the one of x, y is looked up, and the
	 * error text shown when there is none.
	 */
	public void setAddress(String address, double x, double y, final BuAddress view) {
		if (!StringUtils.isEmpety(address)) {
			// Clearing the tag means a lookup still pending for this view no longer matches, so it
			// cannot overwrite the address set here.
			view.setTag(R.id.address_tv, null);
			view.dissmisLoading();
			view.setText(address);
			return;
		}
		lookUp(x, y, view, new Found() {
			@Override
			public void address(String found) {
				view.dissmisLoading();
				if (found != null) {
					view.setText(found);
				} else {
					view.setText(R.string.address_loading_error);
				}
			}
		});
	}
}
