/*
 * Thin wrappers that pass bitmaps to the image helpers and to Bitmap scaling. They add a framed
 * rounded-corner variant built on FileHolder.toRoundCorner and open a full-screen picture dialog.
 */
package com.drarazo.jglh.misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.FragmentManager;

import com.drarazo.jglh.common.image.ImageCompressUtil;
import com.drarazo.jglh.common.image.ImageUtils;
import com.drarazo.jglh.widget.EventDialogFragment;
import com.drarazo.jglh.widget.FullScreenFragment;

/**
 * Bitmap helpers of the radio screens.
 */
public class GraphicUtils {

	public static byte[] BitmapToBytes(Bitmap bitmap) {
		// Hands quality 100 to ImageCompressUtil.Bitmap2Bytes.
		return ImageCompressUtil.Bitmap2Bytes(bitmap, 100);
	}

	/** A photo decoded small enough for a portrait upload. */
	public static Bitmap getSmallBitmap(String path) {
		return ImageUtils.decodeSampledBitmapFromFile(path, 480, 800);
	}

	public static Bitmap changeMapSize(Bitmap bitmap, int w, int h) {
		// Filtering is on, so scaling is smoothed; w and h need not keep the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Rounded by radius pixels, with a 2-pixel frame of color. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius, int color) {
		Bitmap out = FileHolder.toRoundCorner(bitmap, radius);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(color);
		// A 2-pixel stroke straddles its line, so insetting by 1 keeps it inside the bitmap. In a
		// bitmap 100 wide, the left line at x=1 paints x=0 to 2 and the right line at x=99 paints
		// x=98 to 100.
		new Canvas(out).drawRoundRect(new RectF(1, 1, out.getWidth() - 1, out.getHeight() - 1), radius, radius, paint);
		return out;
	}

	/** Shows the picture resId over the whole screen until it is tapped. */
	public static void showFullScreenPic(int resId, EventDialogFragment.DialogEventListener listener, FragmentManager fm) {
		FullScreenFragment fragment = new FullScreenFragment();
		fragment.setImgres(resId);
		fragment.setEventListener(listener);
		fragment.show(fm, FullScreenFragment.TAG);
	}
}
