/*
 * Builds the export URL of the map service for a PNG picture around a lon/lat point. The bounding
 * box is worked out in Web Mercator metres at a fixed resolution, so the picture's scale does not
 * depend on its width.
 */
package com.drarazo.pta.gis;

import com.esri.core.geometry.Point;
import com.drarazo.pta.boot.PtaApplication;

import java.util.Locale;

/**
 * A picture of the map around a place, from the map service's export.
 */
public final class StaticMapHolder {

	/** Metres per pixel of the picture (level 16 of the map). */
	private static final double RESOLUTION = 2.388657133911758;

	private StaticMapHolder() {
	}

	/**
	 * The address of a picture widthPx wide and half as high, centred on the lon/lat point.
	 */
	public static String getGoogleMapURL(double x, double y, int widthPx) {
		Point c = GisHolder.lonLat2Mercator(new Point(x, y));
		// Half the picture's width in metres, and half that again for the height: at 400 px, halfW
		// = 400 x 2.3887 / 2, about 477.7 m, and halfH is about 238.9 m.
		double halfW = widthPx * RESOLUTION / 2, halfH = halfW / 2;
		// Locale.US keeps a dot as the decimal separator in the bbox, whatever the device
		// language.
		return String.format(Locale.US, "%s/export?bbox=%.2f,%.2f,%.2f,%.2f&size=%d,%d&format=png&f=image",
				PtaApplication.getMapServer(), c.getX() - halfW, c.getY() - halfH, c.getX() + halfW, c.getY() + halfH,
				widthPx, widthPx / 2);
	}
}
