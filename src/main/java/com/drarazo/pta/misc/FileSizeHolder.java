/*
 * Turns byte counts into the short size text shown on screens and totals folders by walking them
 * recursively. getFolderSize4M and getPttTime both build on getFileSizes, and formatSize builds on
 * formatFileSize.
 */
package com.drarazo.pta.misc;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders as the screens show them, and the length of a voice clip.
 */
public class FileSizeHolder {

	/**
	 * A voice clip is Speex narrowband at 8000 Hz: 50 frames a second, each encoded in 62 bytes
	 * (com.valnotor.codec.AudioCodec).
	 */
	private static final int PTT_BYTES_PER_SECOND = 62 * 50;

	/**
	 * E.g. 512 gives "512B", 1536 gives "1.50K", 3145728 gives "3.00M".
	 */
	public static String formatFileSize(long bytes) {
		// DecimalFormat rounds half-even to two places with the default locale's separators, so a
		// count just under a boundary rounds up: 1048575 bytes gives "1024.00K", not "1.00M".
		DecimalFormat df = new DecimalFormat("0.00");
		// Negative counts also land here, e.g. -5 gives "-5B".
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "K";
		} else if (bytes < 1024L * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "M";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * formatFileSize of a byte count given as text; text that is no number counts as 0.
	 */
	public static String formatSize(String byteCount) {
		long bytes = 0;
		try {
			// A null text throws inside the try and, like any text Long.parseLong rejects, leaves
			// bytes at 0, giving "0B".
			bytes = Long.parseLong(byteCount.trim());
		} catch (Exception e) {
		}
		return formatFileSize(bytes);
	}

	/**
	 * The size of a file, or of everything in a folder; 0 when it does not exist.
	 */
	public static long getFileSizes(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null when the folder can't be read, and such a folder adds nothing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSizes(child);
			}
		}
		return size;
	}

	/**
	 * The size of a folder in megabytes, e.g. "1.25M".
	 */
	public static String getFolderSize4M(File dir) {
		return new DecimalFormat("0.00").format(getFileSizes(dir) / (1024.0 * 1024)) + "M";
	}

	/**
	 * The length in whole seconds (rounded up) of a recorded voice clip, from its size.
	 */
	public static int getPttTime(File pttFile) {
		long bytes = getFileSizes(pttFile);
		// Ceiling division: 6201 bytes give (6201 + 3099) / 3100 = 3 seconds, and an empty or
		// missing file gives 0.
		return (int) ((bytes + PTT_BYTES_PER_SECOND - 1) / PTT_BYTES_PER_SECOND);
	}
}
