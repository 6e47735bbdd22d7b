/*
 * Runs StartHelper against a Robolectric activity and application and reads back what their
 * shadows record. It checks the launch flags, result request codes, broadcast targeting, the photo
 * intents and the home and market intents.
 */
package com.calrelor.pta.lib.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The intents StartHelper sends and builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartHelperTest {

	@Test
	public void intents() {
		// setup takes the activity through create, start and resume, as a screen would be when
		// calling StartHelper.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		StartHelper.startActivity(activity, Activity.class);
		Intent started = shadow.getNextStartedActivity();
		assertEquals(Activity.class.getName(), started.getComponent().getClassName());
		// From an activity no new-task flag is added.
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		Application app = RuntimeEnvironment.getApplication();
		// From the application, which is not an activity, the helper must add
		// FLAG_ACTIVITY_NEW_TASK, since Android refuses to start an activity from such a context
		// without it.
		StartHelper.startActivity(app, new Intent(app, Activity.class));
		started = shadowOf(app).getNextStartedActivity();
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		StartHelper.start4ResultActivity(activity, Activity.class, 45316);
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		// The request code must reach startActivityForResult unchanged.
		assertEquals(45316, forResult.requestCode);
		assertEquals(Activity.class.getName(), forResult.intent.getComponent().getClassName());

		Bundle extras = new Bundle();
		extras.putString("msg", "ok");
		StartHelper.sendBroadCast(activity, "com.drarazo.pta.TEST", extras);
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.drarazo.pta.TEST", broadcast.getAction());
		// The broadcast is limited to this app's package, so only its own receivers get it.
		assertEquals(app.getPackageName(), broadcast.getPackage());
		assertEquals("ok", broadcast.getStringExtra("msg"));

		// A plain path is turned into a file Uri for EXTRA_OUTPUT, and getRealpath turns that Uri
		// back into the same path.
		Intent photo = StartHelper.getTakePhotoIntent("/sdcard/pta/pic/1.jpg");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
		assertEquals(Uri.parse("file:///sdcard/pta/pic/1.jpg"), photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("image/*", StartHelper.getPhotoPickIntent().getType());
		assertEquals("/sdcard/pta/pic/1.jpg", StartHelper.getRealpath(activity, Uri.parse("file:///sdcard/pta/pic/1.jpg")));

		// A MAIN intent in the HOME category sends the user to the launcher.
		StartHelper.toGateoryHome(activity);
		Intent home = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		StartHelper.toMarketGrade(activity, "com.drarazo.pta");
		// The package id given ends up as the id parameter of the market Uri.
		assertEquals(Uri.parse("market://details?id=com.drarazo.pta"), shadow.getNextStartedActivity().getData());
	}
}
