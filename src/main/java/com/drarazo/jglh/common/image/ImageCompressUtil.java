/*
 * Two steps for sending a photo: decode it at a reduced size through ImageUtils, then encode it as
 * JPEG bytes in memory.
 */
package com.drarazo.jglh.common.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Shrinking a photo before it is sent.
 */
public class ImageCompressUtil {

	public static Bitmap compressBySize(String path, int w, int h) {
		return ImageUtils.decodeSampledBitmapFromFile(path, w, h);
	}

	/** The bitmap as JPEG at quality (0-100). */
	public static byte[] Bitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; lower values give a smaller array.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
