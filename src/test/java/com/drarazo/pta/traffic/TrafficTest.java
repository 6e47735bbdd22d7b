/*
 * Tests the Traffic map screen against the stub server, with GPS simulated at X, Y. setUp clears
 * the stub's message and place stores, ensures the app holds an account, creates a second account
 * named "Driver" to author messages, grants fine location and feeds one GPS fix. Each test calls
 * open() to build Traffic and wait for the map to show that fix, then seeds server data or
 * dispatches touches. marks() finds message graphics by their "flag" attribute, and this file's
 * own await polls in 100 ms rounds. close() in @After tears down the activity a test opened.
 */
package com.drarazo.pta.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.mode.MarkPoiType;
import com.drarazo.pta.mode.RoutePoiInfo;
import com.drarazo.pta.poi.MyRoute;
import com.drarazo.pta.poi.Nearby;
import com.drarazo.pta.poi.POIFavorities;
import com.drarazo.pta.widget.BuRouteBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import server.PtaBackend;
import server.PtaPlaceRoutes;
import server.PtaTrafficRoutes;
import server.StubServer;

/**
 * Traffic against the stub server, the device standing at X, Y: the messages around it on the map
 * (near ones merged in one bubble, questions from far away left out) and a bubble's list, the
 * newest first; the user's place uploaded; one message's callout with its address, and its praise.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

	/**
	 * Longitude and latitude of the simulated GPS fix.
	 */
	static final double X = 113.68, Y = 34.77;
	/** About 10 m of longitude and of latitude here. */
	static final double DX = 0.00011, DY = 0.00009;

	/**
	 * Kept for the lifecycle calls made by close() and by the compass test.
	 */
	ActivityController<Traffic> traffic;
	/**
	 * The device's uid, read from Traffic in open(); the tests use it to look up uploaded tracks
	 * and praises.
	 */
	String uid;
	/**
	 * The author of the seeded messages, a different account from the device's own.
	 */
	String other;
	MochaMapView map;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The stub stores are static and shared by all tests, so they are cleared to start each
		// test from empty.
		PtaTrafficRoutes.messages.clear();
		PtaTrafficRoutes.places.clear();
		if (PtaApplication.isNotHasAccoutInfo()) {
			PtaApplication.autoGetTempAccout();
		}
		await(() -> !PtaApplication.isNotHasAccoutInfo());
		other = PtaBackend.connect().uid;
		// The callout test checks this name as the author.
		PtaBackend.accounts.get(other).name = "Driver";
		// Granting permission, enabling GPS and simulating a fix stamped now gives the app a
		// current position at X, Y.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(X);
		here.setLatitude(Y);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	@Test
	public void messagesAroundTheUserOnTheMapAndABubblesList() throws Exception {
		// 3*DX and 4*DX are about 30 and 40 m east, close enough to merge into one bubble; the
		// accident, 10*DY or about 100 m north, is expected to stay single.
		PtaTrafficRoutes.addMessage(other, 1, 3, 1, "jam at the bridge", X + 3 * DX, Y, 0, null);
		// The 5 ms gap gives the two messages different times, which sets their order in the
		// bubble's list.
		Thread.sleep(5);
		PtaTrafficRoutes.addMessage(other, 1, 4, 1, "standing still", X + 4 * DX, Y, 0, null);
		String accident = (String) PtaTrafficRoutes.addMessage(other, 2, 0, 1, "accident", X, Y + 10 * DY, 0, null).get("messageId");
		// questions: shown within poi_merger_type_question_distance (5 km) of the user, else left out
		String near = (String) PtaTrafficRoutes.addMessage(other, 7, 0, 0, "?", X + 0.02, Y, 0, null).get("messageId");
		PtaTrafficRoutes.addMessage(other, 7, 0, 0, "?", X + 0.07, Y, 0, null);
		// beyond the sync's scale
		PtaTrafficRoutes.addMessage(other, 2, 0, 1, "elsewhere", X + 1, Y, 0, null);

		open();
		// Expected: one merged mark for the two jam messages and two singles, the accident and the
		// near question; the far question and "elsewhere" do not appear.
		await(() -> marks(MarkPoiType.TRAFFIC_MUTIL_MESSAGE).size() == 1 && marks(MarkPoiType.TRAFFIC_SIGLE_MESSAGE).size() == 2);
		List<String> singles = new ArrayList<String>();
		for (Graphic g : marks(MarkPoiType.TRAFFIC_SIGLE_MESSAGE)) {
			singles.add((String) g.getAttributeValue("message_id"));
		}
		assertTrue(singles.contains(accident) && singles.contains(near));
		// the user's place went up to the server too
		assertEquals(X, (Double) PtaTrafficRoutes.tracks.get(uid).get(0).get("x"), 1e-6);

		tap(marks(MarkPoiType.TRAFFIC_MUTIL_MESSAGE).get(0));
		await(() -> ShadowDialog.getLatestDialog() instanceof MutilMessageDialog);
		Dialog bubble = ShadowDialog.getLatestDialog();
		ListView list = (ListView) bubble.findViewById(R.id.common_listView);
		// Rows before the adapter's items are headers, so item offsets start after them.
		int first = list.getHeaderViewsCount();
		assertEquals(2, list.getAdapter().getCount() - first);
		// Newest first: the second message added comes first.
		assertEquals("standing still", ((TrafficMessage) list.getAdapter().getItem(first)).getText());
		assertEquals("jam at the bridge", ((TrafficMessage) list.getAdapter().getItem(first + 1)).getText());
	}

	@Test
	public void aMessagesCalloutShowsItWithItsAddressAndTakesPraise() throws Exception {
		PtaTrafficRoutes.addPlace("Jinshui Road", X + DX, Y + 4 * DY);
		// The place lies about 10 m east and 10 m south of the message, and the callout is
		// expected to show it as the address.
		String id = (String) PtaTrafficRoutes.addMessage(other, 2, 0, 1, "accident on the right lane", X, Y + 5 * DY, 0, null).get("messageId");

		open();
		await(() -> marks(MarkPoiType.TRAFFIC_SIGLE_MESSAGE).size() == 1);
		tap(marks(MarkPoiType.TRAFFIC_SIGLE_MESSAGE).get(0));
		await(() -> map.getCallout().isShowing());
		assertEquals("accident on the right lane", text(R.id.push_message_text));
		assertEquals("Driver", text(R.id.push_msg_author_name));
		await(() -> "Jinshui Road".equals(text(R.id.push_msg_address)));

		// the praise goes out when the button's animation ends: two frames, the second after its end
		View good = map.findViewById(R.id.push_msg_good);
		good.performClick();
		Transformation frame = new Transformation();
		good.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), frame);
		good.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, frame);
		// Praises are keyed by message id and hold the uids of those who praised.
		await(() -> PtaTrafficRoutes.praises.containsKey(id) && PtaTrafficRoutes.praises.get(id).contains(uid));
	}

	@Test
	public void aLongPressesBarPlansARouteThatMyRouteLists() throws Exception {
		open();
		planRoute();

		traffic.get().findViewById(R.id.traffic_my_road).performClick();
		// Robolectric does not start activities itself, so MyRoute is built from the intent
		// Traffic sent.
		Intent next = shadowOf(traffic.get()).getNextStartedActivity();
		ListView routes = (ListView) Robolectric.buildActivity(MyRoute.class, next).setup().get().findViewById(R.id.common_listView);
		await(() -> routes.getAdapter().getCount() > routes.getHeaderViewsCount());
		assertEquals(RoutePoiInfo.ObjType.ROUTE, ((RoutePoiInfo) routes.getAdapter().getItem(routes.getHeaderViewsCount())).getType());
		// The favourite button opens POIFavorities.
		traffic.get().findViewById(R.id.traffic_menu_favorite).performClick();
		assertEquals(POIFavorities.class.getName(), shadowOf(traffic.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRoutePlannedWithOnlyItsEndStartsAtTheUsersPlace() throws Exception {
		open();
		traffic.get().findViewById(R.id.traffic_my_road).performClick();
		Intent next = shadowOf(traffic.get()).getNextStartedActivity();
		MyRoute route = Robolectric.buildActivity(MyRoute.class, next).setup().get();
		((EditText) route.findViewById(R.id.poi_end).findViewById(R.id.edit)).setText("Zhengzhou Station");
		// the bar's action turns to the plan action on its next tick
		ViewGroup actions = (ViewGroup) route.findViewById(R.id.actionbar_actions);
		// Only the end is typed; the start is left empty.
		await(() -> actions.getChildCount() == 1
				&& shadowOf(((ImageView) actions.getChildAt(0)).getDrawable()).getCreatedFromResId() == R.drawable.ic_btn_search);
		actions.getChildAt(0).performClick();
		// The result intent is read directly; its start must be the user's fix.
		Bundle plan = shadowOf(route).getResultIntent().getExtras();
		assertEquals(X, plan.getDouble("start_x"), 1e-6);
		assertEquals(Y, plan.getDouble("start_y"), 1e-6);
	}

	@Test
	public void aTappedNearbyRowPutsItsPlaceOnTheMap() throws Exception {
		// Cleared so that exactly the two places seeded below come back.
		PtaPlaceRoutes.places.clear();
		open();
		longPress(map.getWidth() / 2, map.getHeight() / 2);
		// The map centre after the long press is taken as the pressed place; two stations are
		// seeded 0.001 and 0.005 degrees east of it.
		Point pressed = GisHolder.mercator2lonLat(map.getCenter());
		PtaPlaceRoutes.addPlace("", "Near station", "gas", "Near road", pressed.getX() + 0.001, pressed.getY(), "");
		PtaPlaceRoutes.addPlace("", "Far station", "gas", "Far road", pressed.getX() + 0.005, pressed.getY(), "");
		traffic.get().findViewById(R.id.more_poi_ibtn).performClick();
		Intent next = shadowOf(traffic.get()).getNextStartedActivity();
		ActivityController<Nearby> nearby = Robolectric.buildActivity(Nearby.class, next).setup();
		ListView rows = (ListView) nearby.get().findViewById(R.id.common_listView);
		// Headers and footers are subtracted, leaving only the two seeded rows.
		await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		assertTrue(nearby.get().isFinishing());
		// The result is handed back by hand, since Robolectric does not pass results between
		// activities built separately.
		shadowOf(traffic.get()).receiveResult(next, Activity.RESULT_OK, shadowOf(nearby.get()).getResultIntent());
		// the first row's place, the nearest, is marked on the map
		boolean marked = false;
		for (Layer layer : map.getLayers()) {
			if (layer instanceof GraphicsLayer) {
				for (int id : ((GraphicsLayer) layer).getGraphicIDs()) {
					Object at = ((GraphicsLayer) layer).getGraphic(id).getGeometry();
					// A 1e-5 degree tolerance tells the near station at 0.001 apart from the far
					// one at 0.005.
					marked |= at instanceof Point && Math.abs(GisHolder.mercator2lonLat((Point) at).getX() - pressed.getX() - 0.001) < 1e-5;
				}
			}
		}
		assertTrue(marked);
		// the map centres on it, once its animation's frame has run
		await(() -> Math.abs(GisHolder.mercator2lonLat(map.getCenter()).getX() - pressed.getX() - 0.001) < 1e-5);
		assertEquals(pressed.getY(), GisHolder.mercator2lonLat(map.getCenter()).getY(), 1e-5);
		// and a long press still shows its bar, which gives a route
		planRoute();
	}

	@Test
	public void theCompassStopsTurningWhenTheScreenPauses() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before open(), so Traffic finds it when it registers.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		open();
		View compass = traffic.get().findViewById(R.id.bu_compass_box);
		// the device turns through a few headings, and the compass turns after them
		for (float heading = 30; heading <= 90; heading += 30) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { heading, 0, 0 }).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Clearing the flag first means only invalidations after the events count.
		shadowOf(compass).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(compass).wasInvalidated());

		traffic.pause();
		shadowOf(compass).clearWasInvalidated();
		// A full second of looper time must pass with no redraw of the compass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse("the compass still turns after the pause", shadowOf(compass).wasInvalidated());
	}

	@After
	public void close() {
		if (traffic != null) {
			traffic.pause().stop().destroy();
		}
	}

	/** Opens Traffic and waits until it shows the user's place. */
	void open() throws Exception {
		traffic = Robolectric.buildActivity(Traffic.class).setup();
		uid = traffic.get().cuid;
		map = (MochaMapView) traffic.get().findViewById(R.id.mapview);
		// Waits for both the GPS centre at X and a laid-out map, because tap and longPress work
		// from screen sizes.
		await(() -> Math.abs(map.getGpsCenter().getX() - X) < 1e-6 && map.getWidth() > 0);
	}

	/** The message marks of a kind on the map. */
	List<Graphic> marks(MarkPoiType kind) {
		List<Graphic> found = new ArrayList<Graphic>();
		for (Layer layer : map.getLayers()) {
			if (layer instanceof GraphicsLayer) {
				GraphicsLayer graphics = (GraphicsLayer) layer;
				for (int id : graphics.getGraphicIDs()) {
					Object flag = graphics.getGraphic(id).getAttributeValue("flag");
					// Graphics without a flag are skipped; the others match when the flag equals
					// kind.index.
					if (flag != null && (Integer) flag == kind.index) {
						found.add(graphics.getGraphic(id));
					}
				}
			}
		}
		return found;
	}

	void tap(Graphic graphic) {
		// Converts map coordinates to screen pixels for the touch events.
		Point at = map.toScreenPoint((Point) graphic.getGeometry());
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) at.getX(), (float) at.getY(), 0));
		// The finger lifts 50 ms after it goes down, short of a long press.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) at.getX(), (float) at.getY(), 0));
	}

	/** Holds a finger on the map past the long-press time, then lifts it. */
	void longPress(float x, float y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time lets the long-press timeout fire while the finger is still
		// down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a start and an end, each from the bar that stays up after the lift, and waits for the route. */
	void planRoute() throws Exception {
		// The start is pressed at the upper-left quarter and the end at the lower-right.
		longPress(map.getWidth() / 4, map.getHeight() / 4);
		View start = traffic.get().findViewById(R.id.poi_start);
		// The bar must still be visible after the finger lifts.
		assertTrue(start != null && start.isShown());
		start.performClick();
		longPress(map.getWidth() * 3 / 4, map.getHeight() * 3 / 4);
		traffic.get().findViewById(R.id.poi_end).performClick();
		// The route bar showing means a route was planned.
		await(() -> ((BuRouteBar) traffic.get().findViewById(R.id.my_route_bar)).isShow());
	}

	String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/** Runs the main looper while the app's threads talk to the server, until done (at most 20 s). */
	public static void await(Callable<Boolean> done) throws Exception {
		// Checked once before idling, so a condition that is already true returns at once;
		// otherwise up to 200 rounds of 100 ms of looper time plus a sleep, about 20 s.
		boolean met = done.call();
		for (int i = 0; i < 200 && !met; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			met = done.call();
		}
		// Fails the test with "timed out" if the condition never became true.
		assertTrue("timed out", met);
	}
}
