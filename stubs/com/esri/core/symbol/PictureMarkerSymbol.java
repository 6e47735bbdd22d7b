// Stands in for the ArcGIS Runtime for Android symbols: a point drawn as a picture, turned by an angle (degrees).
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends Symbol {
	private final Drawable drawable;
	private float angle;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
}
