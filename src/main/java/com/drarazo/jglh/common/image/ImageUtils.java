/*
 * Static helpers for the photo path, each working on its own without shared state.
 */
package com.drarazo.jglh.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileHolder;

import java.io.IOException;

/**
 * Photo helpers: sampled decoding, the EXIF turn of a photo, saving.
 */
public class ImageUtils {

	/** The file decoded at the largest power-of-two step down that still covers reqW x reqH; null if it is no image. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000x3000 file with a request of 800x600 the sample goes 2, then 4, and stops
		// because 500 < 800, so the decoded bitmap is 1000x750.
		while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Degrees the photo must turn to stand upright, from its EXIF orientation. */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag counts as normal; flipped and transposed orientations fall to default
			// and give 0, as does an unreadable file.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the turned pixels; the result is a new bitmap and the input is left as
		// it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void saveFileFromBytes(byte[] data, String path) {
		try {
			FileHolder.saveFile(path, data);
		} catch (IOException e) {
			DebugHelper.e("ImageUtils", "saveFileFromBytes: " + e);
		}
	}
}
