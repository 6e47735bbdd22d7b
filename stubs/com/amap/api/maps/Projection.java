// Stands in for the AMap (Gaode) map SDK: Web-Mercator pixels (256-pixel world at zoom 0) around the camera target.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	/**
	 * This stub ignores the camera's bearing and draws points as if north were up, unlike the
	 * SDK's projection, which follows the map's rotation.
	 */
	public Point toScreenLocation(LatLng p) {
		CameraPosition c = map.getCameraPosition();
		double size = worldSize(c.zoom);
		double x = (mercX(p.longitude) - mercX(c.target.longitude)) * size + map.surface.getWidth() / 2.0;
		double y = (mercY(p.latitude) - mercY(c.target.latitude)) * size + map.surface.getHeight() / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public VisibleRegion getVisibleRegion() {
		int w = map.surface.getWidth(), h = map.surface.getHeight();
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(0, h), fromScreenLocation(w, 0)));
	}

	LatLng fromScreenLocation(float sx, float sy) {
		CameraPosition c = map.getCameraPosition();
		double size = worldSize(c.zoom);
		double x = mercX(c.target.longitude) + (sx - map.surface.getWidth() / 2.0) / size;
		double y = mercY(c.target.latitude) + (sy - map.surface.getHeight() / 2.0) / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(lat, x * 360 - 180);
	}

	/** Metres per pixel at the given latitude and the camera's zoom. */
	double metresPerPixel(double latitude) {
		return 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)) / worldSize(map.getCameraPosition().zoom);
	}

	private static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercX(double lng) {
		return (lng + 180) / 360;
	}

	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
