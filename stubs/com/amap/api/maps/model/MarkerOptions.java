// Stands in for the AMap (Gaode) map SDK: what a marker shows and where.
package com.amap.api.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	/**
	 * The AMap SDK can read these two back through isDraggable and isPerspective, but nothing here
	 * does.
	 */
	private boolean draggable;
	private boolean perspective;

	public MarkerOptions position(LatLng p) {
		position = p;
		return this;
	}

	public MarkerOptions perspective(boolean b) {
		perspective = b;
		return this;
	}

	public MarkerOptions draggable(boolean b) {
		draggable = b;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor d) {
		icon = d;
		return this;
	}

	public MarkerOptions title(String s) {
		title = s;
		return this;
	}

	public MarkerOptions snippet(String s) {
		snippet = s;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
