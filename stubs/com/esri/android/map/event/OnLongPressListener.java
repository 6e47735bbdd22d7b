// Stands in for the ArcGIS Runtime for Android map events: a long press on the map, in screen pixels.
package com.esri.android.map.event;

public interface OnLongPressListener {
	void onLongPress(float x, float y);
}
