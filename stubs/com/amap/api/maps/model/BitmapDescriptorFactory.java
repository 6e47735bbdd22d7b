// Stands in for the AMap (Gaode) map SDK: makes marker icons from app drawables or bitmaps.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** Draws the drawable at its own size; a 1x1 transparent bitmap when it can't be had. */
	public static BitmapDescriptor fromResource(int resId) {
		Drawable d = null;
		try {
			// the running application: callers hand the factory no Context
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			d = app.getResources().getDrawable(resId);
		} catch (Exception e) {
		}
		int w = d == null ? 1 : Math.max(1, d.getIntrinsicWidth());
		int h = d == null ? 1 : Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (d != null) {
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(b));
		}
		return new BitmapDescriptor(b);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
