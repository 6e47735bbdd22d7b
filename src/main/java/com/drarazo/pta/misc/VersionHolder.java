/*
 * Reads the app's own PackageInfo on each call to report its version name and to compare version
 * codes with the server's. It also starts the system package installer on a downloaded file.
 * Nothing is cached between calls.
 */
package com.drarazo.pta.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * The installed version of the app, and the installing of a downloaded one.
 */
public class VersionHolder {

	/**
	 * Null when the package manager doesn't know the app's own package; callers turn that into ""
	 * or false.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The installed versionName; "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The app's id in the markets: its package name.
	 */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	/**
	 * True when the server's version code is greater than the installed versionCode.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasNewVersion(Context context, int serverVersionCode) {
		PackageInfo info = getPackageInfo(context);
		// Equal codes count as no new version, and unreadable package info also gives false.
		return info != null && serverVersionCode > info.versionCode;
	}

	/**
	 * Hands the downloaded package to the system installer.
	 */
	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// install may be called with a non-Activity Context, which needs a new task to start the
		// installer screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
