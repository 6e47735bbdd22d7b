// Stands in for the AMap (Gaode) map SDK's POI overlay: one marker per POI on the stand-in map.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois;
	}

	public void addToMap() {
		for (PoiItem poi : pois)
			markers.add(map.addMarker(new MarkerOptions().position(position(poi)).title(poi.getTitle())));
	}

	public void removeFromMap() {
		for (Marker m : markers)
			m.remove();
		markers.clear();
	}

	/** Centres the camera on the middle of the POIs' bounding box. */
	public void zoomToSpan() {
		if (pois.isEmpty())
			return;
		double s = 90, n = -90, w = 180, e = -180;
		for (PoiItem poi : pois) {
			LatLng p = position(poi);
			s = Math.min(s, p.latitude);
			n = Math.max(n, p.latitude);
			w = Math.min(w, p.longitude);
			e = Math.max(e, p.longitude);
		}
		// This stub keeps the current zoom, unlike the SDK's PoiOverlay, which moves the camera to
		// fit the whole box.
		map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng((s + n) / 2, (w + e) / 2)));
	}

	private static LatLng position(PoiItem poi) {
		return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
	}
}
