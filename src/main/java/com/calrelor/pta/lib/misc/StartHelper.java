/*
 * Static helpers around Context and Activity calls: starting screens with or without a result,
 * sending broadcasts limited to this package, and building camera and gallery intents. The uri of
 * a picked picture comes back to the caller's onActivityResult, and getRealpath turns it into a
 * file path.
 */
package com.calrelor.pta.lib.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts screens, sends broadcasts and builds the camera and gallery intents.
 */
public final class StartHelper {

	private StartHelper() {
	}

	/**
	 * A context that is no Activity (the application, a service) starts the screen in a new task.
	 */
	public static void startActivity(Context ctx, Intent intent) {
		if (!(ctx instanceof Activity)) {
			// Starting an activity from a non-Activity context without this flag makes Android
			// throw an exception.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void startActivity(Context ctx, Class<? extends Activity> target) {
		startActivity(ctx, new Intent(ctx, target));
	}

	public static void start4ResultActivity(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start4ResultActivity(Activity activity, Class<? extends Activity> target, int requestCode) {
		start4ResultActivity(activity, new Intent(activity, target), requestCode);
	}

	/**
	 * Sends action within this app only, with extras (may be null).
	 */
	public static void sendBroadCast(Context ctx, String action, Bundle extras) {
		Intent intent = new Intent(action);
		// setPackage limits delivery to receivers inside this app's own package.
		intent.setPackage(ctx.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		ctx.sendBroadcast(intent);
	}

	/**
	 * The camera writes the picture to outputPath.
	 */
	public static Intent getTakePhotoIntent(String outputPath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full picture at that file instead of returning a
		// thumbnail in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
		return intent;
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// The uri of the chosen item comes back in the data of the result Intent.
		intent.setType("image/*");
		return intent;
	}

	/**
	 * The file path of a picked picture: a file uri gives its path, a content uri the _data
	 * column of its row (null when there is none).
	 */
	public static String getRealpath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// The projection holds only the DATA column, hence index 0 below, and only the first row
		// is read.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Shows the launcher, as the home key does.
	 */
	public static void toGateoryHome(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets the launcher come up as its own task rather than inside this app's stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Opens the app's page in the market to rate it; throws ActivityNotFoundException when no
	 * market is installed (the caller then opens the web page).
	 */
	public static void toMarketGrade(Activity activity, String appId) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
	}
}
