/*
 * Builds the app's folder paths under one root and offers byte-level file work: copying, reading,
 * writing, recursive deletion and a rounded-corner bitmap copy. Every folder getter goes through
 * dir, which creates the folder when it is missing and returns its path with a trailing separator,
 * so callers can append a file name directly. Streams are closed in finally blocks. copyFile and
 * getBytesFromFile log and absorb IOException, while saveFile and copyStream pass it on to the
 * caller.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The radio program's folders and file helpers. Each folder path ends with a separator.
 */
public class FileHolder {

	public static String getDirRoot(Context context) {
		// getExternalFilesDir gives null when shared storage is unavailable, and the internal
		// files folder then becomes the root.
		File root = context.getExternalFilesDir(null);
		return dir(root != null ? root : context.getFilesDir());
	}

	public static String getDirTmp(Context context) {
		// getDirRoot already ends with a separator, which File accepts, so the result reads like
		// root/tmp/.
		return dir(new File(getDirRoot(context), "tmp"));
	}

	public static String getDirPic(Context context) {
		return dir(new File(getDirRoot(context), "pic"));
	}

	public static String getDirPtt(Context context) {
		return dir(new File(getDirRoot(context), "ptt"));
	}

	public static String getDirDebug(Context context) {
		return dir(new File(getDirRoot(context), "debug"));
	}

	private static String dir(File dir) {
		// mkdirs returns false when the folder already exists, so its result is not used and the
		// path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean isExists(File file) {
		return file != null && file.exists();
	}

	public static void saveFile(String path, byte[] data) throws IOException {
		// FileOutputStream creates or truncates the file, and its parent folder must already
		// exist.
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** Copies from to to; a failure leaves to as far as it got. */
	public static void copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					copyStream(in, out);
				} finally {
					// The output is closed before the input, and both are closed even when a write
					// fails.
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			DebugHelper.e("FileHolder", "copyFile: " + e);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read reports the end of the stream; neither stream is closed
		// here.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deleteFile(File file) {
		// listFiles is null for a plain file or an unreadable folder, so only the entry itself is
		// deleted. Children go first because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The boolean result is dropped, so a failed delete raises no error.
		file.delete();
	}

	/** The file's bytes, or null when it can't be read. */
	public static byte[] getBytesFromFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copyStream(in, out);
				// The whole file is held in memory.
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			DebugHelper.e("FileHolder", "getBytesFromFile: " + e);
			return null;
		}
	}

	/** A copy of the bitmap with corners rounded by radius pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		// ARGB_8888 keeps an alpha channel, so the cut corners can be transparent.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the picture
		// takes that shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
}
