/*
 * Decodes pictures scaled down to a bound; rotates, scales and mirrors them; and turns them into
 * JPEG bytes. Every method works only on its arguments and keeps no state.
 */
package com.drarazo.pta.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.drarazo.pta.misc.FileHolder;

import java.io.File;

/**
 * Picture work of the image editor.
 */
public final class ImageDispose {

	private ImageDispose() {
	}

	/**
	 * The picture decoded at the largest halving that still fits maxWidth by maxHeight (or at the
	 * smallest one tried); null when the file is no picture.
	 */
	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int scale = 1;
		// Doubles the scale until both sides fit: a 3000 x 2000 picture with a 1000 x 1000 bound
		// stops at scale 4 (750 x 500). A file that can't be decoded leaves outWidth and outHeight
		// at -1, so the loop ends at 1.
		while (options.outWidth / scale > maxWidth || options.outHeight / scale > maxHeight) {
			scale *= 2;
		}
		// New options, so inJustDecodeBounds is off and the pixels are decoded this time.
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * A copy turned by degree, scaled by scale and mirrored as reverseflag says (bit 1:
	 * horizontally, bit 2: vertically).
	 */
	public static Bitmap toMatrix(Bitmap bitmap, float degree, float scale, int reverseflag) {
		Matrix matrix = new Matrix();
		// A negative scale on an axis mirrors it. Scaling comes before rotation, so the flip
		// applies to the unrotated picture; flag 3 mirrors both axes, which is the same as turning
		// by 180.
		matrix.postScale((reverseflag & 1) != 0 ? -scale : scale, (reverseflag & 2) != 0 ? -scale : scale);
		matrix.postRotate(degree);
		// filter true smooths the resampled pixels when the matrix scales or turns the picture.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		return FileHolder.bitmap2Bytes(bitmap);
	}
}
