/*
 * Map view that also remembers the user's last GPS position in lon/lat. Until a position has been
 * set, getGpsCenter falls back to the map centre converted from Mercator.
 */
package com.drarazo.pta.gis;

import android.content.Context;
import android.util.AttributeSet;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

/**
 * The traffic map: the ArcGIS map view, knowing where the user is.
 */
public class MochaMapView extends MapView {

	/**
	 * Always a fresh copy from checkGeometryPoint. Passing null to setGpsCenter stores an empty
	 * point, not null, so getGpsCenter then returns that empty point instead of falling back to
	 * the map centre.
	 */
	private Point gpsCenter;

	public MochaMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The user's last position (lon/lat); before the first one, the centre of the map.
	 */
	public Point getGpsCenter() {
		Point p = gpsCenter;
		// The field is read once into a local, so the null test and the returned value refer to
		// the same point.
		return p != null ? p : GisHolder.mercator2lonLat(getCenter());
	}

	public void setGpsCenter(Point lonLat) {
		gpsCenter = GisHolder.checkGeometryPoint(lonLat);
	}

	/**
	 * The centre of the map (map point).
	 */
	public Point getMochaCenter() {
		return getCenter();
	}
}
