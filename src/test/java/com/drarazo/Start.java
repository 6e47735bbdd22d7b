/*
 * Runs a whole program as a test under Robolectric with native graphics, so it can draw a real
 * bitmap. It starts the stub server, launches the chosen launcher activity, and then, for a set
 * time, idles the main looper and moves to each activity that gets started. In the end it prints
 * the view tree of the last screen and draws it at 480 by 800.
 */
package com.drarazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the host that starts one of the two programs under Robolectric, as the README says
 * (mvn -q test -Dtest=Start -Dstart=Welcome, or -Dstart=StartupActivity). It boots the application the manifest
 * names, starts the stub server and the launcher activity as the launcher does, runs the main looper, starts each
 * activity the program starts, then prints the text and id of each visible view and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		server.StubServer.start();
		String name = System.getProperty("start", "Welcome");
		// Welcome maps to the pta package and any other name to the jglh one; for example
		// StartupActivity gives com.drarazo.jglh.StartupActivity.
		String cls = name.equals("Welcome") ? "com.drarazo.pta.Welcome" : "com.drarazo.jglh." + name;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<? extends Activity> current = launch(intent, null);
		// The run time in seconds comes from the start.seconds property and defaults to 15.
		long seconds = Long.getLong("start.seconds", 15);
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			// Runs 100 ms of queued main-thread work, then sleeps 100 ms of real time so
			// background threads such as network calls can post their results.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			// Starts from the application, which carry the new-task flag, are checked first, then
			// those from the current activity.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current.get()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				// A start of the same class is delivered as newIntent to the running instance
				// rather than making a second one.
				if (next.getComponent().getClassName().equals(current.get().getClass().getName())) {
					current.newIntent(next);
				} else {
					System.out.println("started: " + next.getComponent().getClassName());
					current = launch(next, current);
				}
			}
		}
		Activity activity = current.get();
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getName());
		print(root, "");
		// An exact 480 by 800 measure and layout before drawing, since the decor view may not have
		// been sized for this bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved: " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	/** Starts the activity the intent names, pausing and stopping the one before it as the system does. */
	private static ActivityController<? extends Activity> launch(Intent intent,
			ActivityController<? extends Activity> previous) throws ClassNotFoundException {
		// A previous activity that is finishing is not paused or stopped.
		if (previous != null && !previous.get().isFinishing()) {
			previous.pause().stop();
		}
		// The class is loaded from the intent's component, so only intents with an explicit
		// component can be followed, which is why the loop checks getComponent.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
		controller.setup();
		// Lets 10 ms of main-thread work run, so posts from onCreate and onResume happen before
		// the next step.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return controller;
	}

	private static void print(View v, String indent) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() == View.NO_ID ? "" : " #" + idName(v);
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View v) {
		try {
			// Ids that are not resource entries, such as ids set in code, throw here, and the
			// plain number is printed instead.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return String.valueOf(v.getId());
		}
	}
}
