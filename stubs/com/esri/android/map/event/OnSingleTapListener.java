// Stands in for the ArcGIS Runtime for Android map events: a single tap on the map, in screen pixels.
package com.esri.android.map.event;

public interface OnSingleTapListener {
	void onSingleTap(float x, float y);
}
