// Stands in for the AMap (Gaode) search SDK: an address built from android.location.Geocoder's answers
// (formatted address from the first one, roads from their street names).
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public final class RegeocodeAddress {
	private final String formatAddress;
	private final List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();

	RegeocodeAddress(List<Address> found) {
		Address first = found.get(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= first.getMaxAddressLineIndex(); i++)
			sb.append(first.getAddressLine(i));
		formatAddress = sb.length() == 0 ? null : sb.toString();
		List<String> names = new ArrayList<String>();
		for (Address a : found) {
			String street = a.getThoroughfare();
			if (street != null && !names.contains(street)) {
				names.add(street);
				roads.add(new RegeocodeRoad(street));
			}
		}
	}

	public List<RegeocodeRoad> getRoads() {
		return roads;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
