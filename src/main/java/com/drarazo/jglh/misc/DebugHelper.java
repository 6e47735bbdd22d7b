/*
 * Thin static forwarding to PtaDebug, plus one formatter that builds a short stack text for a log
 * line.
 */
package com.drarazo.jglh.misc;

import com.calrelor.pta.lib.debug.PtaDebug;

/**
 * The radio program's log calls, handed to PtaDebug.
 */
public class DebugHelper {

	public static void d(String tag, Object msg) {
		PtaDebug.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		PtaDebug.e(tag, msg);
	}

	/** The exception and at most depth lines of its stack, one a line. */
	public static String createStackTrackMessage(Throwable e, int depth) {
		// String.valueOf gives the exception's class and message; with a depth of 0 or less, that
		// first line is all that is returned.
		StringBuilder sb = new StringBuilder(String.valueOf(e));
		StackTraceElement[] trace = e.getStackTrace();
		for (int i = 0; i < trace.length && i < depth; i++) {
			sb.append("\n\tat ").append(trace[i]);
		}
		return sb.toString();
	}
}
