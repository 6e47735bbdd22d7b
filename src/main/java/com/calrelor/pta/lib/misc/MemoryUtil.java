/*
 * Asks the ActivityManager about this app's processes: whether one of them is in the foreground,
 * and ends the background ones by package name. Nothing is cached, so every call queries the
 * system again.
 */
package com.calrelor.pta.lib.misc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * Processes of the app, through the ActivityManager.
 */
public final class MemoryUtil {

	private MemoryUtil() {
	}

	public static String getPackname(Context c) {
		return c.getPackageName();
	}

	/**
	 * True when no process of packageName is in the foreground, i.e. the user is in another app.
	 */
	public static boolean currentIsOtherApp(Context c, String packageName) {
		List<RunningAppProcessInfo> processes = getManager(c).getRunningAppProcesses();
		// A null process list is treated as having no foreground process, so the method answers
		// true.
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				// startsWith also matches extra processes named like "package:service", so any of
				// them being in front counts as this app.
				if (process.processName.startsWith(packageName)
						&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Ends the background processes of packageName (needs KILL_BACKGROUND_PROCESSES).
	 */
	public static void forceClear(Context c, String packageName) {
		getManager(c).killBackgroundProcesses(packageName);
	}

	private static ActivityManager getManager(Context c) {
		return (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
