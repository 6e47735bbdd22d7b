// Stands in for the AMap (Gaode) location SDK: a fix from android.location.LocationManager, passed on unchanged.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
