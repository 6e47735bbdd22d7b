// Stands in for the AMap (Gaode) search SDK: a road near the point. android.location.Address names streets
// but gives them no id, so the id is empty.
package com.amap.api.services.geocoder;

public final class RegeocodeRoad {
	private final String name;

	RegeocodeRoad(String name) {
		this.name = name;
	}

	public String getId() {
		return "";
	}

	public String getName() {
		return name;
	}
}
