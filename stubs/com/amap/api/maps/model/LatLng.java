// Stands in for the AMap (Gaode) map SDK: a latitude/longitude pair in degrees.
package com.amap.api.maps.model;

import java.io.Serializable;

/**
 * This stub leaves equals and hashCode to Object, so two LatLngs with the same coordinates are
 * unequal, unlike the SDK's LatLng, which compares the coordinates.
 */
public final class LatLng implements Serializable {
	private static final long serialVersionUID = 1L;

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
