// Stands in for the AMap (Gaode) map SDK: where the map camera looks (target, zoom level, bearing in degrees).
package com.amap.api.maps.model;

import java.io.Serializable;

public final class CameraPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	public final LatLng target;
	public final float zoom;
	public final float bearing;

	/**
	 * The stub has no tilt, unlike the SDK's CameraPosition, whose constructor takes target, zoom,
	 * tilt and bearing.
	 */
	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;
		private float bearing;

		public Builder() {
		}

		public Builder(CameraPosition p) {
			target = p.target;
			zoom = p.zoom;
			bearing = p.bearing;
		}

		public Builder target(LatLng t) {
			target = t;
			return this;
		}

		public Builder zoom(float z) {
			zoom = z;
			return this;
		}

		public Builder bearing(float b) {
			bearing = b;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom, bearing);
		}
	}
}
