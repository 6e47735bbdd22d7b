// Stands in for the AMap (Gaode) map SDK: a change of the map camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;

	CameraUpdate(CameraPosition position, LatLng target) {
		this.position = position;
		this.target = target;
	}

	CameraPosition apply(CameraPosition current) {
		if (position != null)
			return position;
		return new CameraPosition(target, current.zoom, current.bearing);
	}
}
