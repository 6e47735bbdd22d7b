/*
 * Drives the app's start screen, Welcome, under Robolectric against the local stub server and
 * checks which activity it starts next. Before each test the server is started, the shared
 * PtaBackend lists are emptied and the advertised version is reset to 1, so cars, oils, POI kinds,
 * news and version from one test don't carry into the next. Each test launches Welcome as the
 * launcher does and then follows the chain of started intents with awaitStarted. Each next
 * activity is built from the exact intent the previous one started. The tests differ only in the
 * server's version answer and in whether the first-run flag is already stored.
 */
package com.drarazo.pta;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarazo.fm.db.FM1041NewsHolder;
import com.drarazo.fm.gift.Shake;
import com.drarazo.fm.news.News;
import com.drarazo.pta.db.SysParamsCarInfoHolder;
import com.drarazo.pta.db.SysParamsOilInfoHolder;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.main.Main;
import com.drarazo.pta.more.UserAgreement;
import com.drarazo.pta.other.AppUpdate;
import com.drarazo.pta.traffic.Traffic;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.PtaBackend;
import server.StubServer;

/**
 * The traffic program's start: Welcome, run from the launcher against the stub server, then the user agreement
 * on the first run, then Main.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
		PtaBackend.cars.clear();
		PtaBackend.oils.clear();
		PtaBackend.poiKinds.clear();
		PtaBackend.news.clear();
		// Version 1 is the default. With it, sameVersionAfterTheFirstRunOpensMain sees no dialog,
		// while the tests that set version 2 see the update offer.
		PtaBackend.version = version(1);
	}

	@Test
	public void launcherReachesMainWithPageOneFilled() throws Exception {
		// One car pointing at oil o1, plus the matching oil row. The await further down expects
		// exactly one of each to be stored after Welcome's sync.
		PtaBackend.cars.add(map("id", "c1", "brand", "Brand", "type", "Model", "image", "", "oil", "o1"));
		PtaBackend.oils.add(map("id", "o1", "type", "petrol", "sn", "92", "name", "92#"));
		PtaBackend.poiKinds.add(map("id", "k1", "name", "Gas station", "desc", ""));
		// The single news item; its title is what the first child of Main's news flipper must show
		// later.
		PtaBackend.addNews("Bridge closed tonight", "", "", System.currentTimeMillis());

		Activity welcome = launch();
		// On a first run, with no FIRST_RUN_OVER stored, Welcome goes to the user agreement and
		// finishes itself.
		Intent agreement = awaitStarted(welcome);
		assertEquals(UserAgreement.class.getName(), agreement.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// The parameter download runs off the test thread, so the test polls until both holders
		// have the one seeded row.
		await(() -> SysParamsCarInfoHolder.count() == 1 && SysParamsOilInfoHolder.count() == 1);

		Activity userAgreement = Robolectric.buildActivity(UserAgreement.class, agreement).setup().get();
		// Accepting the agreement must store the first-run-over flag before Main is started.
		userAgreement.findViewById(R.id.to_main).performClick();
		assertTrue(SystemParamHolder.isFistRunOvered());
		// Main is built from the intent UserAgreement started, so any extras that intent carries
		// reach Main.
		Activity main = Robolectric.buildActivity(Main.class, awaitStarted(userAgreement)).setup().get();

		// Waits for the news to be stored, then advances the main looper two seconds of fake time
		// so delayed view updates run before the flippers are read.
		await(() -> FM1041NewsHolder.getLaster() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup news = (ViewGroup) main.findViewById(R.id.real_time_news_vf).findViewById(R.id.item_vf);
		assertEquals("Bridge closed tonight", ((TextView) news.getChildAt(0).findViewById(R.id.sub_des)).getText().toString());
		ViewGroup traffic = (ViewGroup) main.findViewById(R.id.real_time_traffic_vf).findViewById(R.id.item_vf);
		assertEquals(1, traffic.getChildCount());

		// Each click starts one activity. awaitStarted takes it off the shadow's queue, so the
		// next check sees only the intent from the following click.
		main.findViewById(R.id.real_time_traffic_vf).performClick();
		assertEquals(Traffic.class.getName(), awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.real_time_news_vf).performClick();
		assertEquals(News.class.getName(), awaitStarted(main).getComponent().getClassName());
		main.findViewById(R.id.main_gift).performClick();
		Intent shake = awaitStarted(main);
		assertEquals(Shake.class.getName(), shake.getComponent().getClassName());
		// The default true means this passes only if Main put hasNew as false; a missing extra
		// would fail.
		assertFalse(shake.getBooleanExtra("hasNew", true));
	}

	@Test
	public void newerVersionOffersTheUpdate() throws Exception {
		PtaBackend.version = version(2);
		Activity welcome = launch();
		// The version check answers asynchronously, so the offer dialog is polled for instead of
		// read at once.
		Dialog offer = await(ShadowDialog::getLatestDialog);
		TextView confirm = (TextView) offer.findViewById(R.id.confirm);
		assertEquals(welcome.getString(R.string.prompt_download), confirm.getText().toString());
		confirm.performClick();
		Intent update = awaitStarted(welcome);
		assertEquals(AppUpdate.class.getName(), update.getComponent().getClassName());
		// Defaults of 0 and true make both checks fail if the update intent lacks the code 2 or
		// the false hasBack.
		assertEquals(2, update.getIntExtra("code", 0));
		assertFalse(update.getBooleanExtra("hasBack", true));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void declinedUpdateGoesOn() throws Exception {
		PtaBackend.version = version(2);
		Activity welcome = launch();
		// Cancelling the offer continues the normal start, which on a first run leads to the
		// agreement.
		await(ShadowDialog::getLatestDialog).findViewById(R.id.cancel).performClick();
		assertEquals(UserAgreement.class.getName(), awaitStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void sameVersionAfterTheFirstRunOpensMain() throws Exception {
		// Stores the flag that accepting the agreement sets, so this start skips the agreement.
		SystemParamHolder.saveOrUpdate(SystemParamHolder.Key.FIRST_RUN_OVER, "T");
		Activity welcome = launch();
		assertEquals(Main.class.getName(), awaitStarted(welcome).getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedVersionCheckGoesOn() throws Exception {
		// With no version in the backend there is nothing to offer, and the start must still reach
		// the agreement.
		PtaBackend.version = null;
		Activity welcome = launch();
		assertEquals(UserAgreement.class.getName(), awaitStarted(welcome).getComponent().getClassName());
	}

	/** Welcome, started as the launcher starts it. */
	private static Activity launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component gives Welcome the same
		// intent shape the launcher sends.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Welcome.class));
		return Robolectric.buildActivity(Welcome.class, intent).setup().get();
	}

	/** The next activity from started, waiting while the requests run. */
	private static Intent awaitStarted(Activity from) throws Exception {
		// getNextStartedActivity returns null until something is started and removes what it
		// returns, so awaiting a non-null result waits for the next start.
		return await(() -> shadowOf(from).getNextStartedActivity());
	}

	private static Map<String, Object> version(int code) {
		// The version record the stub serves. For code 2 the name is 2.0, and the download URI
		// points at the stub's own port.
		return map("code", code, "name", code + ".0", "uri", "http://127.0.0.1:" + StubServer.PORT + "/pta/app.apk", "protocol", 1, "desc", "");
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Arguments are read in pairs as key then value, kept in order by LinkedHashMap: map("id",
		// "o1", "name", "92#") gives {id=o1, name=92#}. An odd count throws on the last key, and a
		// non-String key fails the cast.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}
