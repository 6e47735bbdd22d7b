/*
 * Shared setup for the radio-screen tests. start() brings up the stub server and empties every
 * in-memory route list, so a test sees only what it adds. It also makes sure the app holds an
 * active account and names that account on the server, so screens show it as the author. await()
 * drives Robolectric's main looper and re-polls a condition until it holds, which lets callbacks
 * from stub-server requests run; awaitStarted uses it to catch the next launched activity.
 */
package com.drarazo.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.AccoutInfoHolder;

import java.util.concurrent.Callable;

import server.Fm1041Routes;
import server.PtaBackend;
import server.StubServer;

/**
 * What the tests of the radio screens share: the stub server with the station's data cleared, the app's account as
 * a registered user of the server, and waiting on the main looper while the requests run.
 */
public final class FmTests {

	private FmTests() {
	}

	/** Starts the stub server and clears its station data; the uid of the app's account, which the server knows. */
	public static String start() throws Exception {
		StubServer.start();
		PtaBackend.news.clear();
		Fm1041Routes.actions.clear();
		Fm1041Routes.shufties.clear();
		Fm1041Routes.comments.clear();
		Fm1041Routes.flashes.clear();
		Fm1041Routes.prizes.clear();
		Fm1041Routes.records.clear();
		Fm1041Routes.programs.clear();
		Fm1041Routes.subjects.clear();
		Fm1041Routes.messages.clear();
		// the account the application asked the server for when it started (it may have started before the server)
		try {
			// Only 3 s here: the AssertionError thrown on time-out is the cue to ask for a
			// temporary account again.
			await(() -> AccoutInfoHolder.getActivedAccount(), 3000);
		} catch (AssertionError e) {
			PtaApplication.autoGetTempAccout();
		}
		// This wait takes the full 10 s; the uid keys PtaBackend.accounts, whose entry is renamed
		// Driver for the tests that check authors.
		String uid = await(() -> AccoutInfoHolder.getActivedAccount()).getUid();
		PtaBackend.Account account = PtaBackend.accounts.get(uid);
		account.name = "Driver";
		account.phone = "13800000000";
		return uid;
	}

	/** The next activity started from from. */
	public static Intent awaitStarted(Activity from) throws Exception {
		return await(() -> shadowOf(from).getNextStartedActivity());
	}

	/** Runs the main looper until condition answers true or non-null (10 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		return await(condition, 10000);
	}

	static <T> T await(Callable<T> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Null and Boolean.FALSE both mean not yet, so one loop serves boolean checks and
			// lookups that return an object.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
