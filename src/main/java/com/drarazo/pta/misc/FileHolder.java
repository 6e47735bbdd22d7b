/*
 * Shares the parent's folder layout and adds this program's file work. The static DIR fields are
 * resolved once when the class loads, RandomFileName builds paths inside them, and createDir must
 * run before files are written there. The other methods convert between files, bytes, bitmaps and
 * text, and report failure as false, null, a one-byte array or an empty string instead of an
 * exception.
 */
package com.drarazo.pta.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarazo.pta.boot.PtaApplication;
import com.calrelor.pta.lib.misc.GenerallyHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The radio program's folders and file helpers (com.drarazo.jglh.misc.FileHolder), which this
 * program shares: DIR is their root and DIR_PIC, DIR_PTT and DIR_TMP the folders of pictures, voice
 * clips and temporary files (each path ends in a separator); with the file work of this program's
 * screens.
 */
public class FileHolder extends com.drarazo.jglh.misc.FileHolder {

	/**
	 * Set when the class loads, from the application, so PtaApplication must exist before
	 * FileHolder is first used.
	 */
	public static String DIR = getDirRoot(PtaApplication.getApplication());
	public static String DIR_PIC = getDirPic(PtaApplication.getApplication());
	public static String DIR_PTT = getDirPtt(PtaApplication.getApplication());
	public static String DIR_TMP = getDirTmp(PtaApplication.getApplication());

	/**
	 * The file's bytes; no file, or one that can't be read, gives a single zero byte, which the
	 * report screen takes for no data.
	 */
	public static byte[] getBytesFromFile(File file) {
		byte[] data = file == null ? null : com.drarazo.jglh.misc.FileHolder.getBytesFromFile(file);
		// A null file skips the read; new byte[1] is a single zero byte.
		return data == null ? new byte[1] : data;
	}

	/**
	 * The kinds of resource the server keeps (their ordinal is the protocol's type).
	 */
	public enum FileType {
		/**
		 * The ordinal is sent, so reordering or inserting constants changes the values the server
		 * receives.
		 */
		IMAGE, PTT
	}

	/**
	 * New file paths in the program's folders.
	 */
	public static class RandomFileName {

		public static String getPicFileName() {
			// GenerallyHolder's serial number keeps the names apart, and DIR_PIC ends in a
			// separator, so plain concatenation works.
			return DIR_PIC + GenerallyHolder.nextSerialNumber() + ".jpg";
		}

		public static String getPttFileName() {
			return DIR_PTT + GenerallyHolder.nextSerialNumber() + ".spx";
		}

		/**
		 * The one file a camera writes its photo to before it is copied.
		 */
		public static String getFixTempFileJPG() {
			// Always the same path, so each photo overwrites the previous one.
			return DIR_TMP + "camera.jpg";
		}

		/**
		 * The package of version of the app downloaded from url; the same for the same download, so
		 * a finished one is found again.
		 */
		public static String getVersionApk(String url, String version) {
			// Takes the last path segment and keeps what comes before its first dot: a URL ending
			// in /pta.release.apk with version 2 gives DIR + pta_2.apk, and a null URL gives DIR +
			// _2.apk.
			String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
			int end = name.indexOf('.');
			return DIR + (end < 0 ? name : name.substring(0, end)) + "_" + version + ".apk";
		}
	}

	public static void createDir() {
		for (String dir : new String[] { DIR, DIR_PIC, DIR_PTT, DIR_TMP }) {
			// mkdirs also creates missing parents; its result is ignored, so an existing folder or
			// a failure goes unnoticed.
			new File(dir).mkdirs();
		}
	}

	/**
	 * Writes data as the file; false when that fails (or there is no data).
	 */
	public static boolean saveFile(File file, byte[] data) {
		if (data == null) {
			return false;
		}
		try {
			// An existing file is overwritten. close runs in finally, so the stream is released
			// even when write fails, and that failure becomes false.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The picture as JPEG bytes; null for no picture.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90; JPEG keeps no transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static void savePic(Bitmap bitmap, String path) {
		// The save result is discarded, and a null bitmap writes nothing.
		saveFile(new File(path), bitmap2Bytes(bitmap));
	}

	/**
	 * The picture of path decoded at a size of at least 480 x 800, halving it as often as that
	 * allows; null when it is no picture.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Halves the picture while the halved size still reaches 480 wide and 800 high. 1920 x
		// 3200 goes to scale 4 (480 x 800); 1000 x 1000 stays at 1, since its height would drop
		// under 800 after one halving.
		while (options.outWidth / (scale * 2) >= 480 && options.outHeight / (scale * 2) >= 800) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The text of a stream (read as UTF-8; the stream is closed); "" when it can't be read.
	 */
	public static String getString(InputStream in) {
		try {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// copyStream comes from the parent FileHolder.
				copyStream(in, out);
				return out.toString("UTF-8");
			} finally {
				// The stream is closed in every case; an IOException from reading or closing
				// yields the empty string.
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * By the name's extension: jpg, jpeg, png, gif, bmp or webp.
	 */
	public static boolean isImageFile(String name) {
		// Only the extension is checked, ignoring case; a null name throws NullPointerException.
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp")
				|| n.endsWith(".webp");
	}
}
