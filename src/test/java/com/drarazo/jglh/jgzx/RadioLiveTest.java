/*
 * Runs the live radio screens against the local stub server. Each test fills the server's static
 * tables, builds a screen under Robolectric and uses waitFor while background requests come back
 * through the main looper. syncPrograms places three programmes around the current minute and lets
 * the application fetch them together with the stream addresses, so the tab can show and play the
 * one on air. Before every test the process-wide player, its flag and the programme store are
 * reset, and both stream addresses are registered with ShadowMediaPlayer. Helpers build the
 * server's programme, host and replay entries as maps.
 */
package com.drarazo.jglh.jgzx;

import static com.drarazo.jglh.chat.ChatTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.ChatActivity;
import com.drarazo.jglh.jgzx.common.CommonRadioPlayer;
import com.drarazo.jglh.jgzx.common.RadioPlayAlarmreceiver;
import com.drarazo.jglh.persistence.SQLiteProgramPersistence;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessageSendHandler;
import com.drarazo.protocol.chat.ChatMessageSendListener;
import com.drarazo.pta.R;

import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.RadioBackend;
import server.RadioChatRoutes;
import server.RadioLiveRoutes;
import server.StubServer;

/**
 * The live radio against the stub server: the radio tab shows the programme on air from the
 * server's list and plays the live stream on the player stand-in; the flower dialog lists the hosts
 * and a flower raises its count; full-screen video plays; the sleep timer's alarm stops playing and
 * its off cancels it; the replays of a day are listed and played.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioLiveTest {

	/**
	 * Both addresses point at the stub server; syncPrograms hands them to the server as the voice
	 * and video streams, and setUp registers them with the shadow player.
	 */
	static final String VOICE = "http://127.0.0.1:" + StubServer.PORT + "/Radio/live/voice.m3u8";
	static final String VIDEO = "http://127.0.0.1:" + StubServer.PORT + "/Radio/live/video.m3u8";

	RadioApplication app;
	FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The server tables are static and outlive a test, so each test starts them empty.
		RadioBackend.programs.clear();
		RadioLiveRoutes.supports.clear();
		RadioLiveRoutes.replays.clear();
		app = (RadioApplication) RuntimeEnvironment.getApplication();
		app.setSettingWIFIPlay(1);
		// the process-wide player and programme store of an earlier test belong to its application
		CommonRadioPlayer.getInstance().setPlayer(null);
		CommonRadioPlayer.getInstance().setRADIO_FLAR(0);
		// The store's static field is private, so it is cleared through reflection.
		Field store = SQLiteProgramPersistence.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		// Each stream gets 600000 ms of media info; the shadow player can prepare only sources
		// registered this way.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// A plain FragmentActivity hosts the radio tab, which showTab adds to its content view.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	@Test
	public void radioTabShowsProgrammeOnAirAndPlays() throws Exception {
		syncPrograms();
		View view = showTab().getView();

		// The title shows the programme whose minutes cover now, p2 from syncPrograms, and the
		// host line joins its two host names with a hyphen.
		waitFor(() -> "On Air".equals(text(view, R.id.title_bar)));
		assertEquals("Host A-Host B", text(view, R.id.progrom_dj_name));
		view.findViewById(R.id.btn_play).performClick();
		VideoView player = (VideoView) view.findViewById(R.id.vitamio_videoView);
		// Playing starts behind a server request, so the test waits instead of checking at once.
		waitFor(player::isPlaying);
		assertTrue(CommonRadioPlayer.getInstance().isLivePlayFlag());
		assertTrue(CommonRadioPlayer.getInstance().isPlaying());
	}

	@Test
	public void flowerDialogListsTheHostsBeforeAnyFlower() throws Exception {
		syncPrograms();
		login(RadioBackend.addUser("13700000001", "pw", "Listener"));
		// The server already holds three praises for p2 and no flowers. Seeing "3" therefore
		// proves that the counts of the programme on air have arrived before the flower button is
		// used.
		RadioLiveRoutes.supports.computeIfAbsent("p2", k -> new RadioLiveRoutes.Supports()).good = 3;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.main_tabs)).check(R.id.main_tab_radio);
		// Checking the radio tab shows the process-wide fragment, whose view is read through
		// getInstance.
		View view = TrafficRadioPlayerUnifyFragment.getInstance().getView();
		// the programme's counts have come; no host has a flower yet
		waitFor(() -> "3".equals(text(view, R.id.pro_praise_num)));

		view.findViewById(R.id.play_flower_btn).performClick();
		// The flower button adds the panel by a fragment transaction; running pending transactions
		// makes its view available at once.
		main.getSupportFragmentManager().executePendingTransactions();
		View panel = main.getSupportFragmentManager().findFragmentByTag("mUserPanelDialogFragment").getView();
		assertEquals("Host A", text(panel, R.id.host_name1));
		assertEquals("0", text(panel, R.id.hostfn1));
		// Tapping the first host sends a flower for dj1, so both the panel count and the server's
		// record go from 0 to 1.
		panel.findViewById(R.id.host_lly1).performClick();
		waitFor(() -> "1".equals(text(panel, R.id.hostfn1)));
		assertEquals(Integer.valueOf(1), RadioLiveRoutes.supports.get("p2").flowers.get("dj1"));
	}

	@Test
	public void fullScreenVideoPlaysTheLiveStream() throws Exception {
		syncPrograms();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		chat.findViewById(R.id.vadio_fullscreen).performClick();
		// The button only asks for the activity, so its intent is taken from the shadow and the
		// activity is built from it.
		Intent next = shadowOf(chat).getNextStartedActivity();
		FullScreenVadioActivity full = Robolectric.buildActivity(FullScreenVadioActivity.class, next).setup().get();
		waitFor(((VideoView) full.findViewById(R.id.vitamio_videoView))::isPlaying);
	}

	@Test
	public void chatTickerTurnsAgainAfterLeavingAndComingBack() throws Exception {
		RadioBackend.User listener = RadioBackend.addUser("13700000002", "pw", "Listener");
		login(listener);
		// Cleared so that the room holds just the two messages sent below.
		RadioChatRoutes.roomMessages.clear();
		for (String text : new String[] { "Jam on the ring road", "Ring road clear again" }) {
			// A one-element array lets the listener, an inner class, set a flag that the lambda in
			// waitFor can read.
			final boolean[] sent = new boolean[1];
			new ChatMessageSendHandler(new ChatMessageSendListener() {
				@Override
				public void sendChatMessageSuccess(ChatMessage cm) {
					sent[0] = true;
				}

				@Override
				public void sendChatMessageFailed(int errorcode) {
				}
			}, Looper.getMainLooper()).sendChartMessage(listener.uid, "HN0001", 0, null, null, text, "", "0",
					RadioApplication.Version, RadioApplication.PTYPE_CHAT);
			// Each message is confirmed before the next is sent, so the room gets them in this
			// order.
			waitFor(() -> sent[0]);
		}
		// The controller is kept so the activity can be paused and resumed later.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = controller.get();
		View view = showTab().getView();
		// The ticker has reached the second message, so both messages are loaded.
		waitFor(() -> text(view, R.id.online_message_count).startsWith("Ring road"));

		// the user leaves the radio briefly and comes back
		controller.pause();
		// Lets the pause handling run before the shown text is read.
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(view, R.id.online_message_count);
		controller.resume();
		// the ticker goes on to the other message and round to this one again
		waitFor(() -> !shown.equals(text(view, R.id.online_message_count)));
		// The ticker must first move on and then come round again, which proves it runs after
		// resume.
		waitFor(() -> shown.equals(text(view, R.id.online_message_count)));
	}

	@Test
	public void sleepTimerOffCancelsTheAlarm() throws Exception {
		syncPrograms();
		View view = showTab().getView();
		// Any entry that schedules an alarm serves here; entry 2 is one.
		chooseSleepTime(view, 2);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.peekNextScheduledAlarm() != null);
		// Entry 7, the last of the eight, is the off entry: it removes the alarm and sets the play
		// time back to 0.
		assertEquals("不开启", chooseSleepTime(view, 7));
		assertEquals(null, alarms.peekNextScheduledAlarm());
		assertEquals(0, app.getPlayTime());
	}

	@Test
	public void sleepTimerAlarmStopsPlayingAndPlayStartsAgain() throws Exception {
		syncPrograms();
		View view = showTab().getView();
		view.findViewById(R.id.btn_play).performClick();
		VideoView player = (VideoView) view.findViewById(R.id.vitamio_videoView);
		waitFor(player::isPlaying);

		// Read before choosing, so the expected trigger time can be bounded.
		long before = System.currentTimeMillis();
		// Entry 1 stores play time 1 and schedules an alarm 600 s ahead.
		assertEquals("10分钟后", chooseSleepTime(view, 1));
		assertEquals(1, app.getPlayTime());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The expected trigger is before + 600000 ms; the 5000 ms margin covers the time between
		// reading the clock and scheduling.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 600 * 1000L) < 5000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("playAlarmTimeOut", fired.getAction());
		// the alarm goes off: its broadcast reaches the receiver it names
		assertEquals(RadioPlayAlarmreceiver.class.getName(), fired.getComponent().getClassName());
		// The receiver is run directly with the alarm's saved intent.
		new RadioPlayAlarmreceiver().onReceive(app, fired);

		assertFalse(player.isPlaying());
		assertEquals(0, app.getPlayTime());
		// play sets the live stream again
		view.findViewById(R.id.btn_play).performClick();
		waitFor(player::isPlaying);
	}

	@Test
	public void replaysOfADayAreListedAndPlayed() throws Exception {
		// LocalDate.toString gives the ISO form yyyy-MM-dd used for the replay dates.
		String today = LocalDate.now().toString();
		// One replay is from yesterday and two are from today, so the pages must split them by
		// date.
		RadioLiveRoutes.replays.add(replay(LocalDate.now().minusDays(1).toString(), "r1", "Yesterday Talk", "07:00", "08:00"));
		RadioLiveRoutes.replays.add(replay(today, "r2", "Morning Drive", "07:00", "09:00"));
		RadioLiveRoutes.replays.add(replay(today, "r3", "Noon News", "12:00", "13:00"));
		FragmentActivity replays = Robolectric.buildActivity(TrafficRadioReplayProgramActivity.class).setup().get();

		// Page 0 holds yesterday and page 1 holds today.
		ListView yesterday = list(replays, 0);
		ListView todays = list(replays, 1);
		waitFor(() -> yesterday.getAdapter().getCount() == 1 && todays.getAdapter().getCount() == 2);
		// Index 1 of today's page is Noon News, so the rows keep the server's order, r2 before r3.
		View row = todays.getAdapter().getView(1, null, todays);
		assertEquals("Noon News", text(row, R.id.tv_review_title));
		assertEquals("时间:12:00 - 13:00", text(row, R.id.tv_review_time));
		assertEquals("Yesterday Talk", text(yesterday.getAdapter().getView(0, null, yesterday), R.id.tv_review_title));

		// Clicking a row plays its play_url, for which replay() registered an hour of media, and
		// the play bar then shows its name.
		todays.performItemClick(row, 1, 1);
		VideoView player = (VideoView) replays.findViewById(R.id.vitamio_videoView);
		waitFor(player::isPlaying);
		assertEquals("Noon News", text(replays.findViewById(R.id.rly_ly_play), R.id.tv_play_review_title));
	}

	/** Three programmes of the server around now: the one on air (p2) has two hosts. */
	void syncPrograms() throws Exception {
		// Minutes since midnight. For example, 14:25 gives 865, so p1 runs 805 to 835, p2 runs 835
		// to 895 and p3 runs 895 to 925.
		int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
		// Skipped rather than failed within an hour of midnight, where now - 60 would go below 0
		// or now + 60 past the last minute of the day.
		Assume.assumeTrue("too close to midnight", now >= 60 && now < 1380);
		RadioBackend.programs.add(program("p1", "Before", now - 60, now - 30));
		RadioBackend.programs.add(program("p2", "On Air", now - 30, now + 30, dj("dj1", "Host A"), dj("dj2", "Host B")));
		RadioBackend.programs.add(program("p3", "After", now + 30, now + 60));
		RadioBackend.radioInfo.put("voice", VOICE);
		RadioBackend.radioInfo.put("video", VIDEO);
		final boolean[] done = new boolean[1];
		// The callback sets done; also waiting for the voice address shows that the stream
		// addresses have been stored.
		app.syncPrograms(() -> done[0] = true);
		waitFor(() -> done[0] && VOICE.equals(app.getVoiceAddress()));
	}

	/** Picks the sleep timer's entry at index from its dropdown; the entry's text back. */
	static String chooseSleepTime(View tab, int index) {
		// Each tap opens a new dropdown, so the latest popup window is the one just shown.
		tab.findViewById(R.id.play_toclock_btn).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView entries = (ListView) pop.getContentView();
		View entry = entries.getAdapter().getView(index, null, entries);
		// Position and id are both the index, as for a list tap; afterwards the dropdown must have
		// closed.
		entries.performItemClick(entry, index, index);
		assertFalse(pop.isShowing());
		return text(entry, R.id.text_row);
	}

	TrafficRadioPlayerUnifyFragment showTab() throws Exception {
		TrafficRadioPlayerUnifyFragment tab = new TrafficRadioPlayerUnifyFragment();
		// executePendingTransactions runs the commit at once, so getView is not null when this
		// returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return tab;
	}

	/** The list of the replay page at position (FragmentPagerAdapter's tag). */
	ListView list(FragmentActivity replays, int position) {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page
		// can be found without the adapter.
		Fragment page = replays.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return (ListView) page.getView().findViewById(R.id.lv_reviews);
	}

	@SafeVarargs
	static Map<String, Object> program(String id, String name, int begin, int end, Map<String, Object>... djs) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", id);
		p.put("name", name);
		p.put("begin", begin);
		// The end minute is stored under interval, just as ProgramRulesTest gives it to
		// setInterval.
		p.put("interval", end);
		p.put("desc", "");
		p.put("image", "");
		// Hosts keep their given order, so Host A comes first both in the name line and in the
		// flower panel.
		p.put("djs", Arrays.asList(djs));
		return p;
	}

	static Map<String, Object> dj(String uid, String name) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("uid", uid);
		d.put("name", name);
		return d;
	}

	static Map<String, Object> replay(String date, String id, String name, String start, String end) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("date", date);
		r.put("program_id", id);
		r.put("name", name);
		// Each replay gets its own address on the stub server from its id; for example, r3 gives
		// /Radio/replay/r3.mp3.
		r.put("play_url", "http://127.0.0.1:" + StubServer.PORT + "/Radio/replay/" + id + ".mp3");
		r.put("start_time", start);
		r.put("end_time", end);
		// Registered with 3600000 ms of media so the replay player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) r.get("play_url")), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return r;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs the main looper while the background threads talk to the server, until done (at most 15 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round advances looper time by 100 ms, then tests the condition, then sleeps 100 ms
		// of real time so server threads can answer. Because the test comes after the looper runs,
		// work those threads posted is already counted.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		// Reached only when all 150 rounds pass without the condition holding.
		fail("timed out");
	}
}
