/*
 * Drives the sign-up and sign-in screens under Robolectric against a stub server, and provides the
 * static helpers that PasswordTest imports. Each test first waits in setUp until the application
 * holds an account. It then builds an activity, types into its fields, clicks submit and polls the
 * main looper with await until the next activity starts or a toast shows. The server-side state
 * the tests read, the issued codes and the accounts, sits in static fields of the server package
 * and is shared by every test. That is why each test draws a fresh phone number from one shared
 * counter.
 */
package com.drarazo.pta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.main.Main;
import com.drarazo.pta.mode.AccoutInfo;
import com.calrelor.pta.lib.widget.LabelEditText;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.PtaAccountRoutes;
import server.PtaBackend;
import server.StubServer;

/**
 * Sign-up in three steps (phone, code, nickname and password) and then sign-in against the stub server, with the
 * errors the screens check: an empty field, a wrong code, a phone already taken and a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Counter behind newPhone. It is seeded from the clock's last seven digits so each run starts
	 * at a different number, and it is static so every test in the process draws distinct ones.
	 */
	private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 10000000L);

	@Before
	public void setUp() throws Exception {
		// Also starts the stub server, so it must run before any screen talks to it.
		awaitAccount();
	}

	@Test
	public void registerThenLogin() throws Exception {
		String phone = newPhone();
		// setup() takes the activity through create, start and resume, so its views exist for
		// findViewById.
		Activity step1 = Robolectric.buildActivity(Register4Phone.class).setup().get();
		type(step1, R.id.let_phone, phone);
		step1.findViewById(R.id.b_submit).performClick();
		// The next screen starts only after the server answers, so this polls instead of reading
		// the started intent once.
		Intent toCode = awaitStarted(step1);
		assertEquals(Register4Validate.class.getName(), toCode.getComponent().getClassName());

		Activity step2 = Robolectric.buildActivity(Register4Validate.class, toCode).setup().get();
		// The stub server recorded the code it issued for this phone when step 1 asked for one, so
		// the test types the right code.
		type(step2, R.id.let_verification_code, PtaAccountRoutes.codes.get(phone));
		step2.findViewById(R.id.b_submit).performClick();
		Intent toPwd = awaitStarted(step2);
		assertEquals(Register4Pwd.class.getName(), toPwd.getComponent().getClassName());

		Activity step3 = Robolectric.buildActivity(Register4Pwd.class, toPwd).setup().get();
		type(step3, R.id.let_nick, "Driver");
		type(step3, R.id.let_pwd, "secret1");
		step3.findViewById(R.id.b_submit).performClick();
		assertEquals(Main.class.getName(), awaitStarted(step3).getComponent().getClassName());
		PtaBackend.Account account = PtaAccountRoutes.find(phone);
		assertEquals("Driver", account.name);
		assertEquals("secret1", account.password);
		// Registration leaves the app holding the new account's uid.
		assertEquals(account.uid, PtaApplication.getAccoutInfo().getUid());

		// Replaces the local account with another fresh server account, so the uid check after
		// login proves that login switched it back.
		AccoutInfo other = new AccoutInfo();
		other.setUid(PtaBackend.connect().uid);
		AccoutInfoHolder.saveOrUpdate(other);
		Activity login = login(phone, "secret1");
		assertEquals(Main.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertEquals(account.uid, PtaApplication.getAccoutInfo().getUid());
		// the app keeps that there is a password, not the password as typed
		assertNotEquals("secret1", PtaApplication.getAccoutInfo().getPassword());
		assertTrue(AccoutInfoHolder.isHasPassword());
		// The user detail is stored later than the screen change, hence the polling.
		await(() -> "Driver".equals(UserDetailHolder.query(account.uid).getName()));
	}

	@Test
	public void emptyPhoneIsRefusedWithoutRequest() throws Exception {
		Activity login = login("", "secret1");
		// Checked at once, with no polling, because the refusal happens before any request.
		assertEquals(login.getString(R.string.login_phone_error), toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String phone = newPhone();
		account(phone, "secret1");
		Activity login = login(phone, "secret2");
		// Polled, because this refusal comes from the server's answer.
		await(() -> login.getString(R.string.login_error_user_or_pwd).equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void takenPhoneIsRefused() throws Exception {
		String phone = newPhone();
		account(phone, "secret1");
		Activity step1 = Robolectric.buildActivity(Register4Phone.class).setup().get();
		type(step1, R.id.let_phone, phone);
		step1.findViewById(R.id.b_submit).performClick();
		await(() -> step1.getString(R.string.register_phone_error_registed).equals(toast()));
		assertNull(shadowOf(step1).getNextStartedActivity());
		// A phone that is already taken gets no code issued.
		assertNull(PtaAccountRoutes.codes.get(phone));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String phone = newPhone();
		// Plants a code directly, so step 2 can be opened with only the phone extra and step 1 is
		// skipped.
		PtaAccountRoutes.codes.put(phone, "123456");
		Intent intent = new Intent().putExtra("phone_number", phone);
		Activity step2 = Robolectric.buildActivity(Register4Validate.class, intent).setup().get();
		type(step2, R.id.let_verification_code, "654321");
		step2.findViewById(R.id.b_submit).performClick();
		await(() -> "验证码输入错误!".equals(toast()));
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	/** Login with the phone and password typed and submitted. */
	public static Activity login(String phone, String password) {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.let_username)).setText(phone);
		((EditText) login.findViewById(R.id.let_pwd)).setText(password);
		login.findViewById(R.id.b_submit).performClick();
		return login;
	}

	/** An account the server holds already. */
	public static PtaBackend.Account account(String phone, String password) {
		// The tests later read account.password to see what the server changed, so they rely on
		// connect returning the server's own record.
		PtaBackend.Account a = PtaBackend.connect();
		a.phone = phone;
		a.password = password;
		return a;
	}

	/** An account on the server, signed in on this device. */
	public static PtaBackend.Account signedIn(String phone, String password) {
		// Stores the plain password locally as if the user had signed in, without running the
		// login screen.
		PtaBackend.Account account = account(phone, password);
		AccoutInfo info = new AccoutInfo();
		info.setUid(account.uid);
		info.setUserName(phone);
		info.setPassword(password);
		AccoutInfoHolder.saveOrUpdate(info);
		return account;
	}

	public static String newPhone() {
		// Taking the counter modulo 10^8 keeps it to eight digits, so the number is always eleven
		// characters; a counter of 1234567 gives "13901234567".
		return String.format("139%08d", phones.incrementAndGet() % 100000000L);
	}

	public static void type(Activity activity, int id, String text) {
		((LabelEditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the last toast (ToastHolder's own view), or null. */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message)).getText().toString();
	}

	public static Intent awaitStarted(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started intent is seen
		// once; null means keep polling.
		return await(() -> shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Starts the stub server and waits for the temporary account the application asked for as it
	 * started, asked again if the server was not up then.
	 */
	public static void awaitAccount() throws Exception {
		StubServer.start();
		// Up to 100 rounds of 20 ms of looper time plus a 20 ms real sleep, about 2 s, for the
		// request made when the application started.
		for (int i = 0; i < 100 && PtaApplication.isNotHasAccoutInfo(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		if (PtaApplication.isNotHasAccoutInfo()) {
			PtaApplication.autoGetTempAccout();
		}
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	/** Runs the main looper until condition answers true or non-null (10 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		// Uses a wall-clock deadline because server answers arrive on other threads; each round
		// also advances the looper 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			// Both null and Boolean.FALSE mean "not yet"; any other value, such as an Intent or a
			// String, ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
