/*
 * True only when external storage is mounted with read and write access.
 */
package com.valnotor.codec;

import android.os.Environment;

public class SdcardHelper {

	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
