/*
 * Exercises the gift screens. setUp gives Robolectric's SensorManager an accelerometer, and move
 * pushes readings to whatever listeners Shake registered. The first test shakes once, waits for
 * the result view and title to change, checks that the server used up the prize and finds it in
 * GiftList. The second drives pull-to-refresh and then a slow drag to the end on an empty
 * GiftList, and expects the bottom bar to show neither loading nor a load-more button.
 */
package com.drarazo.fm.gift;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.fm.FmTests;
import com.drarazo.pta.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import server.Fm1041Routes;

/**
 * Shaking for a gift: the shake goes to the server, whose answer (a prize won) the screen shows, and the prize
 * is then in the user's list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	SensorManager sensors;
	Sensor accelerometer;

	@Before
	public void setUp() throws Exception {
		FmTests.start();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added so Shake has an accelerometer to listen to.
		shadowOf(sensors).addSensor(accelerometer);
	}

	@Test
	public void shakeWinsAPrize() throws Exception {
		// The prize map is kept so its count, 1 at the start, can be seen to drop to 0 once won.
		Map<String, Object> coupon = Fm1041Routes.addPrize("Car wash coupon", "One free wash", 1);
		Activity shake = Robolectric.buildActivity(Shake.class).setup().get();
		TextView title = (TextView) shake.findViewById(R.id.shake_title);
		assertEquals(shake.getString(R.string.fm_gift_shake_title_shake), title.getText().toString());

		// Readings of 0 then 30 on all axes, 100 ms apart in real time, make the shake.
		move(0);
		Thread.sleep(100);
		move(30);
		// Advances the paused looper's clock by 2 s so delayed work after the shake runs before
		// polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> shake.findViewById(R.id.shake_rst).getVisibility() == View.VISIBLE);
		assertEquals(shake.getString(R.string.fm_gift_shake_title_gift), title.getText().toString());
		assertEquals(0, coupon.get("count"));

		Activity gifts = Robolectric.buildActivity(GiftList.class).setup().get();
		ListView list = (ListView) gifts.findViewById(R.id.common_listView);
		// Two rows for the one prize won, which sits at row 1.
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Car wash coupon", ((TextView) row.findViewById(R.id.fm_gift_name)).getText().toString());
	}

	@Test
	public void anEmptyPrizeListDraggedToItsEndLoadsNoMore() throws Exception {
		GiftList gifts = Robolectric.buildActivity(GiftList.class).setup().get();
		// The first load must finish so the pull starts on an idle list.
		await(() -> !gifts.isLoading());
		ListView list = (ListView) gifts.findViewById(R.id.common_listView);
		// no prize yet: the user pulls the list down to refresh it,
		long at = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Down at y 50, then moves down by 20 px to 500, advancing the looper 20 ms before each
		// move so posted work keeps pace with the gesture.
		for (int y = 70; y <= 500; y += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.dispatchTouchEvent(MotionEvent.obtain(at, at += 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(at, at += 20, MotionEvent.ACTION_UP, 100, 500, 0));
		// and while it refreshes drags it slowly up to its end, which loads the older ones
		long down = at += 1000;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// A second gesture 1 s later, from y 20 up to 2 in 3 px steps, 100 ms apart.
		for (int y = 17; y >= 2; y -= 3) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, at += 100, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, at += 100, MotionEvent.ACTION_UP, 100, 2, 0));

		// The last adapter row is the bottom bar; with nothing to load its loading view goes away
		// and no button is shown.
		View bar = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		await(() -> bar.findViewById(R.id.bottom_loading_ll).getVisibility() == View.GONE);
		assertEquals(View.GONE, bar.findViewById(R.id.bottom_loading_btn).getVisibility());
	}

	private void move(float to) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { to, to, to }).build());
	}
}
