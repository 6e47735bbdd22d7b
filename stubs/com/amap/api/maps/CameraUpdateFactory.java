// Stands in for the AMap (Gaode) map SDK: makes camera changes.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition p) {
		return new CameraUpdate(p, null);
	}

	public static CameraUpdate changeLatLng(LatLng p) {
		return new CameraUpdate(null, p);
	}
}
