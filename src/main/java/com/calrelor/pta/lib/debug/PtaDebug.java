/*
 * Static wrappers that pass a tag and a message straight to android.util.Log, with no state of
 * their own.
 */
package com.calrelor.pta.lib.debug;

import android.util.Log;

/**
 * Log calls of the library and the programs, passed on to android.util.Log.
 */
public final class PtaDebug {

	private PtaDebug() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * msg may be any value (text, a number, an exception); a Throwable is logged with its stack.
	 */
	public static void e(String tag, Object msg) {
		// Other values, null included, are logged as String.valueOf text, so a null message prints
		// "null".
		if (msg instanceof Throwable) {
			Log.e(tag, "", (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
