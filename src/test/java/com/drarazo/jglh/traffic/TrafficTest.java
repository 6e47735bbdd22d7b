/*
 * Runs the ground tab of MainActivity and the report screens against the stub server. The device
 * is placed by a simulated network fix, and the geocoder is replaced by a shadow that names one
 * street everywhere. setUp resets the server's tables and the static location holder, builds
 * MainActivity, and waits for the fix to reach the holder. Tests post reports straight to the
 * server with held, read them back with sync, and fetch files with download. All these calls end
 * on background threads and report back through the main looper. waitFor and idle therefore
 * alternate running the looper with real sleeps, and each test asserts only once its condition
 * holds.
 */
package com.drarazo.jglh.traffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.action.ActionSyncHandler;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.action.ActionDetailActivity;
import com.drarazo.jglh.action.ActionWebTest;
import com.drarazo.jglh.common.takepicture.SelectPhotoActivity;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.resource.ResourceDownloadHandler;
import com.drarazo.protocol.resource.ResourceDownloadListener;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.protocol.traffic.TrafficMessageSyncHandler;
import com.drarazo.protocol.traffic.TrafficMessageSyncListener;
import com.drarazo.pta.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import server.RadioBackend;
import server.RadioChatRoutes;
import server.RadioLiveRoutes;
import server.RadioTrafficRoutes;
import server.StubServer;

/**
 * The ground tab and the reports against the stub server, with the device placed through Android's
 * LocationManager: the reports held around the device show as markers (two close ones as one), the
 * broadcast reads them aloud, a marker opens its reports; a word, a photo and a voice report shared
 * here are in the next sync at the device's place, with the photo or clip; the highway notices; an
 * incomplete report is refused; a search before the map has loaded does nothing; the notice's titles
 * open the actions of the latest sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrafficTest.ShadowStreetGeocoder.class)
public class TrafficTest {

	/** The device's place (longitude, latitude) and the street its geocoder names there. */
	static final double X = 113.700000, Y = 34.800000;
	/**
	 * The shadow geocoder gives this street for any point. The tests expect it in place fields,
	 * spoken text and synced reports.
	 */
	static final String STREET = "文化路";

	/** The device's geocoder: one address on STREET wherever it is asked. */
	@Implements(Geocoder.class)
	public static class ShadowStreetGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting the geocoder as present lets the app ask it for addresses at all.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Coordinates and max are ignored. Every call gets the same single address.
			Address a = new Address(Locale.CHINA);
			a.setThoroughfare(STREET);
			a.setAddressLine(0, "郑州市" + STREET);
			return Collections.singletonList(a);
		}
	}

	RadioApplication app;
	RadioBackend.User user;
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// Server tables are emptied before the test user is added, so reports, notices and
		// resources start empty for each test.
		StubServer.start();
		RadioBackend.users.clear();
		RadioTrafficRoutes.reports.clear();
		RadioTrafficRoutes.notices.clear();
		RadioChatRoutes.resources.clear();
		app = (RadioApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		user = RadioBackend.addUser("13900000009", "pw", "Carol");
		Authority authority = new Authority();
		authority.setUid(user.uid);
		RadioApplication.setAuthority(authority);
		// the shared location holder lives as long as the process: each test's application gets its own
		Field holder = MainActivity.class.getDeclaredField("aMapLocationHolder");
		// The field is static, so a null target is passed. With it cleared, MainActivity builds a
		// new holder bound to this test's application.
		holder.setAccessible(true);
		holder.set(null, null);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Three idle rounds let the main screen settle before the fix arrives. locate then blocks
		// until the holder has a location.
		idle(3);
		locate(X, Y);
	}

	@After
	public void tearDown() {
		// Some tests replace main with a new controller, so teardown destroys whichever one is
		// current.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void groundShowsTheReportsAroundTheDevice() throws Exception {
		// The first two reports lie 0.00001 degrees apart, about 0.00001 × 111320 × cos 34.8° ≈
		// 0.9 m, and share one marker. The third, about 1.1 km east, gets its own. The fourth,
		// about 55 km east, is outside the sync, so two markers are expected.
		held(X, Y, 2, "堵了");
		held(X + 0.00001, Y, 3, "追尾");
		held(X + 0.012, Y, 4, "修路");
		held(X + 0.6, Y, 2, "远处");

		// the focus button brings the map to the device, which syncs the reports around it
		main.get().findViewById(R.id.ibtn_foucs_on).performClick();
		AMap map = map();
		// The focus click starts a sync on a background thread, so the marker count is polled.
		waitFor(() -> map.getMapScreenMarkers().size() == 2);
		LatLng center = map.getCameraPosition().target;
		assertEquals(Y, center.latitude, 1e-6);
		assertEquals(X, center.longitude, 1e-6);

		// the broadcast button reads the reports aloud
		main.get().findViewById(R.id.broadcast_img).performClick();
		// The spoken text must name the street, then the type 4 report's label and text.
		String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
		assertTrue(spoken, spoken.contains(STREET + "  道路施工修路"));

		// The marker at X holds the two merged reports. Tapping it opens a list dialog tagged with
		// the empty string.
		tap(map, marker(map, X));
		DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("");
		assertTrue(dialog.getDialog().isShowing());
		// The list of reports is the first child of the dialog's root view.
		ListView rows = (ListView) ((ViewGroup) dialog.getView()).getChildAt(0);
		assertEquals(2, rows.getAdapter().getCount());
		dialog.dismiss();
		idle(1);

		// A marker with one report opens a popup window with its text, not the list dialog.
		tap(map, marker(map, X + 0.012));
		PopupWindow single = shadowOf(app).getLatestPopupWindow();
		assertTrue(single.isShowing());
		assertTrue(text(single.getContentView(), R.id.push_msg_content).contains("修路"));

		// a report that arrives next to a shown one joins its marker
		TrafficMessage near = new TrafficMessage(new org.json.JSONObject(RadioBackend.GSON.toJson(held(X + 0.012, Y + 0.00001, 7, "管制"))));
		// The held report goes through Gson and JSON into the app's message type and is pushed to
		// the fragment directly. It lies 0.00001 degrees north of the lone marker, so the count
		// stays at 2.
		TrafficGroundFragment.getInstance().onReceiveTrafficMessage(near);
		idle(5);
		assertEquals(2, map.getMapScreenMarkers().size());
	}

	@Test
	public void aWordReportIsSyncedAtTheDevicesPlace() throws Exception {
		ActivityController<TrafficShareWord> word = Robolectric.buildActivity(TrafficShareWord.class).setup();
		EditText position = (EditText) word.get().findViewById(R.id.spinner_position);
		// The place field is filled from the geocoder only after the screen learns the device's
		// fix, so it is polled.
		waitFor(() -> STREET.equals(position.getText().toString()));
		((CheckBox) word.get().findViewById(R.id.share_con_word_btn4)).setChecked(true);
		((EditText) word.get().findViewById(R.id.share_con_wordtext)).setText("一路畅通");
		// The screen finishes at once and the upload goes on in the background, hence the wait for
		// the server's list.
		word.get().findViewById(R.id.share_sent_btn).performClick();
		assertTrue(word.get().isFinishing());

		waitFor(() -> RadioTrafficRoutes.reports.size() == 1);
		// A sync from 0.001 degrees east, about 91 m, still finds the report. One from 0.2 degrees
		// east, about 18 km, finds none.
		List<TrafficMessage> synced = sync(X + 0.001, Y);
		assertEquals(1, synced.size());
		TrafficMessage m = synced.get(0);
		assertEquals("一路畅通", m.getText());
		assertEquals(TrafficMessage.REPORT_TYPE_FLOW, m.getType());
		assertEquals(STREET, m.getRoad().getName());
		// The direction text comes from the ticked fourth direction box. The coordinates checked
		// next are the device's fix, not the geocoded address.
		assertEquals("北向南", m.getRoad().getDirection());
		assertEquals(X, m.getRoad().getCoordinate().getX(), 1e-6);
		assertEquals(Y, m.getRoad().getCoordinate().getY(), 1e-6);
		assertEquals("Carol", m.getSender().getName());
		assertTrue(sync(X + 0.2, Y).isEmpty());
	}

	@Test
	public void aSuggestedAddressFillsThePlace() throws Exception {
		ActivityController<TrafficShareWord> word = Robolectric.buildActivity(TrafficShareWord.class).setup();
		EditText position = (EditText) word.get().findViewById(R.id.spinner_position);
		waitFor(() -> STREET.equals(position.getText().toString()));
		// the user clears the place, then picks the street from the dropdown
		position.setText("");
		// Emptying the field opens the suggestion dropdown. Its first row is the geocoded street.
		PopupWindow dropdown = shadowOf(app).getLatestPopupWindow();
		ListView rows = (ListView) dropdown.getContentView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals(STREET, position.getText().toString());
		assertFalse(dropdown.isShowing());

		// answering at a point of the map: the last suggestion is a street too, not manual entry
		Intent answer = new Intent(app, TrafficShareWord.class).putExtra("isAnswer", true).putExtra("address", "郑州市" + STREET)
				.putStringArrayListExtra("addressList", new ArrayList<String>(List.of(STREET, "经三路"))).putExtra("pointX", X).putExtra("pointY", Y);
		// An answering screen gets its place list from the intent: a two-street list, the address
		// and the point.
		ActivityController<TrafficShareWord> answering = Robolectric.buildActivity(TrafficShareWord.class, answer).setup();
		// One second of looper time lets the screen show its dropdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView suggested = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The adapter has one row more than the two-street list. Row 2 fills the field with the
		// list's second street.
		assertEquals(3, suggested.getAdapter().getCount());
		suggested.performItemClick(suggested.getAdapter().getView(2, null, suggested), 2, 2);
		assertEquals("经三路", ((EditText) answering.get().findViewById(R.id.spinner_position)).getText().toString());
	}

	@Test
	public void aPhotoReportCarriesItsPhoto() throws Exception {
		ActivityController<TrafficSharePhoto> photo = Robolectric.buildActivity(TrafficSharePhoto.class).setup();
		// once the place is known the screen asks for a photo: taken from the gallery here
		ShadowActivity shadow = shadowOf(photo.get());
		// The screen starts the picker only once it knows the place, so the test waits for the
		// recorded request.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent select = shadow.getNextStartedActivityForResult().intent;
		// The picker is built from the recorded intent, so its result matches the photo screen's
		// request.
		ActivityController<SelectPhotoActivity> picker = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup();
		picker.get().findViewById(R.id.rtt_photo_gallery).performClick();
		Intent gallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		ByteArrayOutputStream shot = new ByteArrayOutputStream();
		// A real JPEG is encoded, so the bytes the picker copies can be compared one for one.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
		byte[] jpeg = shot.toByteArray();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registering the stream makes the picker's read of the content URI return these bytes.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
		shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(picker.get().isFinishing());
		Intent answer = shadowOf(picker.get()).getResultIntent();
		String path = answer.getStringExtra("SelectPhotoPath");
		// The picker copies the picked bytes to a file and returns its path under SelectPhotoPath.
		assertArrayEquals(jpeg, FileHolder.getBytesFromFile(new File(path)));
		// Passing the picker's result back under the original request intent drives the photo
		// screen's upload.
		shadow.receiveResult(select, shadowOf(picker.get()).getResultCode(), answer);

		// the photo is uploaded at once; sent with the report when that is done
		waitFor(() -> !"".equals(field(photo.get(), "imgres")));
		((CheckBox) photo.get().findViewById(R.id.share_con_word_btn6)).setChecked(true);
		// Sending works only after imgres holds the upload's id, so the wait above must come
		// first.
		photo.get().findViewById(R.id.share_sent_btn).performClick();
		waitFor(() -> RadioTrafficRoutes.reports.size() == 1);

		TrafficMessage m = sync(X, Y).get(0);
		assertEquals(TrafficSharePhoto.UP_IMAGE_TYPE, m.getType());
		// The report names the uploaded resource, and the server's stored bytes for that id must
		// come back unchanged.
		assertEquals(field(photo.get(), "imgres"), m.getImage());
		assertArrayEquals(RadioChatRoutes.resources.get(m.getImage()), download(UrlHolder.getResoucresUrl(m.getImage())));
	}

	@Test
	public void aVoiceReportCarriesItsClip() throws Exception {
		// The source feeds a 440 Hz sine of amplitude 8000 at 8000 samples per second. t keeps
		// counting across calls, so the wave is continuous.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long t;

			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++) {
					buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
				}
				// The source sleeps for as long as the samples last, for example 800 samples take
				// 800 × 1000 / 8000 = 100 ms, so recording keeps pace with the clock.
				SystemClock.sleep(size * 1000L / 8000);
				return size;
			}
		});
		ActivityController<TrafficShareAudio> audio = Robolectric.buildActivity(TrafficShareAudio.class).setup();
		// The audio screen holds its place in a field with no visible text, so the field is read
		// by reflection.
		waitFor(() -> STREET.equals(field(audio.get(), "spinPosition")));
		View mic = audio.get().findViewById(R.id.report_audio1);
		// Recording runs from touch down to touch up. The 2200 ms sleep is real time, since the
		// recorder reads on its own thread.
		touch(mic, MotionEvent.ACTION_DOWN);
		Thread.sleep(2200);
		touch(mic, MotionEvent.ACTION_UP);
		View send = audio.get().findViewById(R.id.report_audio);
		// The send button only shows after a recording has been made.
		assertEquals(View.VISIBLE, send.getVisibility());
		byte[] clip = FileHolder.getBytesFromFile(new File(FileUtil.getRecordCacheFilePath()));
		assertTrue(clip.length > 0);

		send.performClick();
		waitFor(() -> RadioTrafficRoutes.reports.size() == 1);
		TrafficMessage m = sync(X, Y).get(0);
		assertEquals(TrafficShareAudio.UP_AUTIO_TYPE, m.getType());
		assertEquals(STREET, m.getRoad().getName());
		// The 2.2 s hold is sent as speech "2", whole seconds.
		assertEquals("2", m.getSpeech());
		assertArrayEquals(clip, download(UrlHolder.getResoucresUrl(m.getAudio())));
	}

	@Test
	public void theHighwayNoticesShowTheLatest() throws Exception {
		// Two notices are added. The screen must show the second, and latest, one's text and time.
		RadioTrafficRoutes.addNotice("交警", "连霍高速畅通");
		RadioTrafficRoutes.Notice latest = RadioTrafficRoutes.addNotice("交警", "京港澳高速新乡段施工");
		main.get().findViewById(R.id.road_condition).performClick();
		// The click is only recorded, so the highway screen is built from that intent.
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TrafficHeigthWayPublic.class.getName(), started.getComponent().getClassName());
		ActivityController<TrafficHeigthWayPublic> highway = Robolectric.buildActivity(TrafficHeigthWayPublic.class, started).setup();
		waitFor(() -> latest.append.equals(text(highway.get().getWindow().getDecorView(), R.id.heightway_content_tx)));
		assertEquals(latest.datetime, text(highway.get().getWindow().getDecorView(), R.id.heightway_time_tx));
	}

	@Test
	public void anIncompleteReportIsRefused() throws Exception {
		ActivityController<TrafficShareWord> word = Robolectric.buildActivity(TrafficShareWord.class).setup();
		EditText position = (EditText) word.get().findViewById(R.id.spinner_position);
		waitFor(() -> STREET.equals(position.getText().toString()));
		// no direction chosen
		word.get().findViewById(R.id.share_sent_btn).performClick();
		assertFalse(word.get().isFinishing());
		// no place
		((CheckBox) word.get().findViewById(R.id.share_con_word_btn5)).setChecked(true);
		// With a direction ticked but the place emptied, sending is still refused.
		position.setText("");
		word.get().findViewById(R.id.share_sent_btn).performClick();
		assertFalse(word.get().isFinishing());
		// a photo report with no photo
		ActivityController<TrafficSharePhoto> photo = Robolectric.buildActivity(TrafficSharePhoto.class).setup();
		((CheckBox) photo.get().findViewById(R.id.share_con_word_btn4)).setChecked(true);
		((EditText) photo.get().findViewById(R.id.spinner_position)).setText(STREET);
		// A photo report with a direction and place but no uploaded photo is refused as well.
		photo.get().findViewById(R.id.share_sent_btn).performClick();
		assertFalse(photo.get().isFinishing());
		// Five idle rounds give any upload time to reach the server before the list is checked for
		// being empty.
		idle(5);
		assertTrue(RadioTrafficRoutes.reports.isEmpty());
		// and the server takes no voice report without its clip
		assertEquals(RadioTrafficRoutes.PARAM_ERROR, post("/traffic/envelope/message/v2?uid=" + user.uid
				+ "&type=8&text=&x=113.7&y=34.8&axis=0&roadid=&roadname=&direction=&expired=0&image=&audio=r0&term=1&msgType=2&msgTip=&speech=3&v=356&ptype="));
	}

	@Test
	public void searchingBeforeTheMapHasLoadedDoesNothing() throws Exception {
		// a new main screen, not yet laid out, so its map has not loaded
		main.pause().stop().destroy();
		// The activity is built without visible(), so it is never laid out and its map never
		// loads.
		main = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
		EditText keyWord = (EditText) main.get().findViewById(R.id.keyWord);
		keyWord.setText("紫荆山");
		main.get().findViewById(R.id.ivSearchText).performClick();
		keyWord.requestFocus();
		shadowOf(main.get()).setCurrentFocus(keyWord);
		// The search goes through the keyboard's search action on the focused field. Before the
		// map loads, it must show no toast.
		keyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle(2);
		assertNull(ShadowToast.getLatestToast());
		// once it has, the same search runs: the map stand-in knows no places
		main.visible();
		// This field is set once the map has loaded, so the same search then runs.
		waitFor(() -> field(TrafficGroundFragment.getInstance(), "groundMessagerGround") != null);
		main.get().findViewById(R.id.ivSearchText).performClick();
		idle(1);
		// The map search finds no place and shows this toast.
		assertEquals("未找到查询地点", text(ShadowToast.getLatestToast().getView(), R.id.alert_message));
	}

	@Test
	public void backLeavesTheMainScreenWithItsMap() throws Exception {
		// Back finishes the activity, and the map fragment is still found in its manager
		// afterwards.
		main.get().onBackPressed();
		idle(1);
		assertTrue(main.get().isFinishing());
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.pta_traffic_content_mapview) != null);
	}

	@Test
	public void aNewActionSyncOpensItsOwnActions() throws Exception {
		RadioLiveRoutes.actions.clear();
		RadioLiveRoutes.actions.add(ActionWebTest.action(1, "春季自驾", "", 0));
		TrafficGroundFragment ground = TrafficGroundFragment.getInstance();
		TextView notice = (TextView) main.get().findViewById(R.id.notificationtx);
		// The handler posts its result to the ground fragment on the main looper. The notice shows
		// the title of the first synced action.
		new ActionSyncHandler(ground, Looper.getMainLooper()).syncAction(0.0, 1, 3);
		waitFor(() -> "春季自驾".equals(notice.getText().toString()));
		// the next sync brings other actions: the notice's first title opens the first of these
		RadioLiveRoutes.actions.clear();
		RadioLiveRoutes.actions.add(ActionWebTest.action(2, "洗车日", "", 0));
		new ActionSyncHandler(ground, Looper.getMainLooper()).syncAction(0.0, 1, 3);
		waitFor(() -> "洗车日".equals(notice.getText().toString()));
		// After the second sync the notice opens the action from that sync, not the first one.
		notice.performClick();
		Intent opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("洗车日", ((Action) opened.getSerializableExtra("action")).getTitle());
	}

	/** Puts the device at (x, y) as its network fix, and waits for the shared holder to have it. */
	void locate(double x, double y) throws Exception {
		// The fix comes through the network provider with 20 m accuracy and the current time.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(x);
		fix.setLatitude(y);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// The wait ends only when the holder for this application has a location.
		waitFor(() -> MainActivity.getAMapLocationInstance(app).getLastLocation() != null);
	}

	/** A report of Carol's the server holds at (x, y). */
	RadioTrafficRoutes.Report held(double x, double y, int type, String text) throws Exception {
		// The index is taken before posting, so get(before) is the report this call added.
		int before = RadioTrafficRoutes.reports.size();
		// Locale.US keeps the decimal point in %.6f. Text and street are URL-encoded. A result of
		// 0 means no error header.
		assertEquals(0, post(String.format(Locale.US, "/traffic/envelope/message/v2?uid=%s&type=%d&text=%s&x=%.6f&y=%.6f&axis=0"
				+ "&roadid=&roadname=%s&direction=&expired=0&image=&audio=&term=1&msgType=0&msgTip=&speech=&v=356&ptype=",
				user.uid, type, Uri.encode(text), x, y, Uri.encode(STREET))));
		return RadioTrafficRoutes.reports.get(before);
	}

	AMap map() {
		return ((SupportMapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.pta_traffic_content_mapview)).getMap();
	}

	static Marker marker(AMap map, double x) {
		for (Marker m : map.getMapScreenMarkers()) {
			// Markers are matched by longitude within 1e-4 degrees, about 9 m here, which tells X
			// from X + 0.012.
			if (Math.abs(m.getPosition().longitude - x) < 1e-4) {
				return m;
			}
		}
		throw new AssertionError("no marker at " + x);
	}

	/** Taps the map just above the marker's anchor, on its icon. */
	void tap(AMap map, Marker m) throws InterruptedException {
		// Two pixels above the anchor lands on the marker's icon, which sits above its point.
		Point p = map.getProjection().toScreenLocation(m.getPosition());
		long now = SystemClock.uptimeMillis();
		View view = main.get().getSupportFragmentManager().findFragmentById(R.id.pta_traffic_content_mapview).getView();
		// Both events go to the map fragment's view at the same point, the up 50 ms after the
		// down, which reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		idle(2);
	}

	static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// The touch lands at (1, 1) in the view. The looper then runs so the view's handlers act
		// at once.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Object field(Object o, String name) {
		try {
			// Only fields declared by the object's own class are found. A missing name fails the
			// test through AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The reports the ground map's sync gets at (x, y). */
	List<TrafficMessage> sync(double x, double y) throws Exception {
		final List<TrafficMessage> got = new ArrayList<TrafficMessage>();
		final boolean[] done = { false };
		// Success and failure both set done, so a failed sync returns an empty list instead of
		// timing out.
		new TrafficMessageSyncHandler(new TrafficMessageSyncListener() {
			@Override
			public void syncTrafficMessageSuccess(List<TrafficMessage> messages) {
				got.addAll(messages);
				done[0] = true;
			}

			@Override
			public void syncTrafficMessageFailed(int i) {
				done[0] = true;
			}
		}, Looper.getMainLooper()).sync(user.uid, x, y, 0, 2, 3);
		waitFor(() -> done[0]);
		return got;
	}

	static byte[] download(String url) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final boolean[] done = { false };
		// Completion and failure both end the wait. On failure, the caller gets whatever bytes
		// were already written.
		new ResourceDownloadHandler(new ResourceDownloadListener() {
			@Override
			public void downloadResourceProgress(int l) {
			}

			@Override
			public void downloadResourceCompleted(OutputStream os) {
				done[0] = true;
			}

			@Override
			public void downloadResourceFailed(int errorCode, OutputStream os) {
				done[0] = true;
			}
		}, Looper.getMainLooper()).download(url, out);
		waitFor(() -> done[0]);
		return out.toByteArray();
	}

	/** POSTs to the radio back end; the errorcode header's value (0 when none). */
	static int post(String path) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StubServer.PORT
				+ RadioBackend.RADIO + path).openConnection();
		c.setRequestMethod("POST");
		// Reading the input stream sends the request. The stub reports errors in a header, not in
		// the body.
		c.getInputStream().close();
		String code = c.getHeaderField(StubServer.ERROR_HEADER);
		// No header means success, so 0. Otherwise the header's number is returned.
		return code == null ? 0 : Integer.parseInt(code);
	}

	/** Runs the main looper while the background threads talk to the server, until done (at most 15 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// This allows up to 150 rounds, each 100 ms of looper time and 50 ms of real sleep. The
		// final assert fails the test if the condition never held.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			idle(1);
		}
		assertTrue(done.getAsBoolean());
	}

	static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			// This runs the tasks due within 100 ms on the main looper, then sleeps 50 ms so
			// background threads can post their answers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
