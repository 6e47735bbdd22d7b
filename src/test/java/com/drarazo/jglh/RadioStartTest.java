/*
 * Drives the app's start screens under Robolectric while a stub server answers on background
 * threads. Before each test, setUp starts the server, installs an empty in-memory key store,
 * clears the backend's users and drops any authority left from earlier. launch builds an activity
 * from an intent's component class name. waitForStart alternates main-looper runs with real sleeps
 * while it scans the activities started so far, so background work can finish and post its results
 * back. Robolectric only records a started intent and does not run it, so each test launches the
 * next screen itself from the intent it found.
 */
package com.drarazo.jglh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarazo.jglh.misc.SystemParamHolder;
import com.drarazo.pta.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.RadioBackend;
import server.StubServer;

/**
 * The radio program's start against the stub server: the launcher reaches MainActivity's tabs, a
 * stored user is logged in again, a wrong password is refused, and the first run shows the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioStartTest {

	/**
	 * The class names here are compared with each started intent's component in waitForStart and
	 * loaded by launch.
	 */
	static final String STARTUP = "com.drarazo.jglh.StartupActivity";
	static final String GUID = "com.drarazo.jglh.GuidActivity";
	static final String MAIN = MainActivity.class.getName();

	RadioApplication app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// A new key store for each test, so no key generated by an earlier test remains under its
		// alias.
		MemoryKeyStore.install();
		RadioBackend.users.clear();
		// The authority is static, so clearing it keeps an earlier test's logged-in uid out of
		// this one.
		RadioApplication.setAuthority(null);
		app = (RadioApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void launcherReachesMainTabs() throws Exception {
		// Marks the first run as over so that startup goes to MainActivity;
		// firstRunGoesThroughGuide leaves this unset and gets the guide instead.
		SystemParamHolder.saveOrUpdate(SystemParamHolder.Key.FIRST_RUN_OVER, SystemParamHolder.Value.TRUE);
		ActivityController<? extends Activity> startup = launch(launcherIntent());
		Intent toMain = waitForStart(MAIN);
		// Pauses and stops startup, as the platform does when the next screen covers it.
		startup.pause().stop();
		MainActivity main = (MainActivity) launch(toMain).get();

		// Startup finishes itself once it has sent the user on.
		assertTrue(startup.get().isFinishing());
		assertSame(main, MainActivity.getInstance());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
		// Three tabs, with the ground tab checked when MainActivity opens.
		assertEquals(3, tabs.getChildCount());
		assertEquals(R.id.main_tab_ground, tabs.getCheckedRadioButtonId());
		tabs.check(R.id.main_tab_user);
		assertEquals(R.id.main_tab_user, tabs.getCheckedRadioButtonId());
		// no stored user: the server's temporary uid
		assertTrue(RadioBackend.tempUids.contains(RadioApplication.getAuthority().getUid()));
	}

	@Test
	public void startupLeftAndReturnedToStillReachesMain() throws Exception {
		SystemParamHolder.saveOrUpdate(SystemParamHolder.Key.FIRST_RUN_OVER, SystemParamHolder.Value.TRUE);
		ActivityController<? extends Activity> startup = launch(launcherIntent());
		// leaving the screen stops its 5 s fallback timer: the finished startup work alone moves on
		startup.pause().resume();
		// MAIN must still be started after the pause and resume, within waitForStart's limit.
		waitForStart(MAIN);
		startup.pause().stop();
	}

	@Test
	public void storedUserIsLoggedInAgain() throws Exception {
		SystemParamHolder.saveOrUpdate(SystemParamHolder.Key.FIRST_RUN_OVER, SystemParamHolder.Value.TRUE);
		RadioBackend.User user = RadioBackend.addUser("13800000001", "secret", "Driver");
		app.saveLastLoginUser("13800000001");
		app.saveUserPassword("13800000001", "secret");

		ActivityController<? extends Activity> startup = launch(launcherIntent());
		waitForStart(MAIN);
		// Logging in can finish after the switch to MAIN, so the looper runs up to 100 more
		// rounds, about 10 s of real sleep, until the user info arrives.
		for (int i = 0; i < 100 && app.getUserInfo() == null; i++) {
			idle();
		}
		startup.pause().stop();

		// Uid and token match the backend's record for this user, which a temporary uid would not.
		assertEquals(user.uid, RadioApplication.getAuthority().getUid());
		assertEquals(user.token, RadioApplication.getAuthority().getToken());
		assertEquals("Driver", app.getUserInfo().getDetail().getName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// LoginActivity is built directly, without the launcher or the first-run flag.
		RadioBackend.addUser("13800000002", "right", "Rider");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.pta_user_name);
		EditText password = (EditText) login.findViewById(R.id.pta_pwd);
		phone.setText("13800000002");
		password.setText("wrong");
		login.findViewById(R.id.b_login).performClick();
		// Waits up to 100 idle rounds for the refusal toast.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			idle();
		}

		// The refusal text sits in the toast's own view under alert_message.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message);
		assertEquals(login.getString(R.string.radio_login_refused), message.getText().toString());
		assertFalse(login.isFinishing());
		// A refused login must leave behind no last user and no authority.
		assertNull(app.getLastLoginUser());
		assertNull(RadioApplication.getAuthority());

		password.setText("right");
		login.findViewById(R.id.b_login).performClick();
		// A successful login finishes the screen, so the wait ends on isFinishing.
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800000002", app.getLastLoginUser());
		assertEquals("Rider", app.getUserInfo().getDetail().getName());
		// the password is kept for the next start, but not as typed
		assertEquals("right", app.getUserPassword("13800000002"));
		assertNotEquals("right", app.getSharedPreferences("radio_app", 0).getString("password_13800000002", null));
	}

	@Test
	public void firstRunGoesThroughGuide() throws Exception {
		ActivityController<? extends Activity> startup = launch(launcherIntent());
		// Without the first-run flag, startup is already finishing after setup, before any looper
		// round.
		assertTrue(startup.get().isFinishing());
		Activity guide = launch(waitForStart(GUID)).get();

		((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2);
		guide.findViewById(R.id.to_main).performClick();
		assertTrue(guide.isFinishing());
		// Leaving the guide records the first run as over, so the startup launched next goes on to
		// MAIN.
		assertTrue(SystemParamHolder.isFistRunOvered());

		ActivityController<? extends Activity> again = launch(waitForStart(STARTUP));
		waitForStart(MAIN);
		again.pause().stop();
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), STARTUP));
	}

	static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		// Loads the component's class and checks that it is an Activity; any other class makes
		// asSubclass throw ClassCastException.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start, resume and becoming visible, so its
		// start-up work has already begun.
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** Runs the main looper, while the background threads talk to the server, until className is started (at most 15 s). */
	static Intent waitForStart(String className) throws InterruptedException {
		// 150 rounds, each with 100 ms of looper time and 100 ms of real sleep, make the 15 s
		// limit.
		for (int i = 0; i < 150; i++) {
			idle();
			Intent next;
			// Drains every intent started since the last round. Intents for other classes are
			// thrown away, so they are consumed even if a later wait would want them.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (className.equals(next.getComponent().getClassName())) {
					return next;
				}
			}
		}
		// fail throws AssertionError, so the null return below is never reached.
		fail(className + " was not started");
		return null;
	}

	static void idle() throws InterruptedException {
		// idleFor moves the paused main looper's clock on by 100 ms and runs whatever falls due,
		// delayed posts included; the sleep gives the server threads real time meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
	}
}
