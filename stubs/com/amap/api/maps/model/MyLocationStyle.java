// Stands in for the AMap (Gaode) map SDK: how the map draws the user's location.
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor icon;
	private int strokeColor = 0xff3f86ff;
	private float strokeWidth = 1f;
	private int radiusFillColor = 0x203f86ff;

	public MyLocationStyle myLocationIcon(BitmapDescriptor d) {
		icon = d;
		return this;
	}

	public MyLocationStyle strokeColor(int c) {
		strokeColor = c;
		return this;
	}

	public MyLocationStyle strokeWidth(float w) {
		strokeWidth = w;
		return this;
	}

	public MyLocationStyle radiusFillColor(int c) {
		radiusFillColor = c;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getRadiusFillColor() {
		return radiusFillColor;
	}
}
