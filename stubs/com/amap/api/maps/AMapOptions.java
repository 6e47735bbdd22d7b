// Stands in for the AMap (Gaode) map SDK: the options a map fragment starts with (kept in its arguments Bundle).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

import java.io.Serializable;

public class AMapOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	CameraPosition camera;
	boolean rotateGesturesEnabled = true;
	boolean compassEnabled = true;
	boolean zoomControlsEnabled = true;

	public AMapOptions camera(CameraPosition p) {
		camera = p;
		return this;
	}

	public AMapOptions rotateGesturesEnabled(boolean b) {
		rotateGesturesEnabled = b;
		return this;
	}

	public AMapOptions compassEnabled(boolean b) {
		compassEnabled = b;
		return this;
	}

	public AMapOptions zoomControlsEnabled(boolean b) {
		zoomControlsEnabled = b;
		return this;
	}
}
