/*
 * Loads a scaled-down photo through FileHolder and, when asked, rotates it by the angle its EXIF
 * orientation tag records. A new bitmap is made only when a turn is needed.
 */
package com.drarazo.pta.misc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Photos taken for a report.
 */
public final class PictureHolder {

	private PictureHolder() {
	}

	/**
	 * FileHolder.getSmallBitmap of the photo; when upright, turned as its EXIF orientation says the
	 * camera held it. Null when the file is no picture.
	 */
	public static Bitmap getSmallBitmap(String path, boolean upright) {
		Bitmap bitmap = FileHolder.getSmallBitmap(path);
		if (bitmap == null || !upright) {
			return bitmap;
		}
		int degrees = 0;
		try {
			// Flipped, transposed or unknown orientations fall through and leave degrees at 0, so
			// the picture is returned unturned.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
		}
		// EXIF that can't be read also leaves degrees at 0, so such a photo is treated as upright.
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotating by 90 or 270 swaps width and height, and filtering smooths the turned pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
