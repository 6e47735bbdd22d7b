// Stands in for the AMap (Gaode) map SDK: the map's on-screen controls (the stand-in map draws none).
package com.amap.api.maps;

public final class UiSettings {
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean b) {
		myLocationButtonEnabled = b;
	}
}
