/*
 * Tests registration, password reset and login against the stub server, which keeps each phone's
 * verification code in RadioUserRoutes.codes. setUp empties the users and codes and clears the
 * stored authority, so each test starts logged out. The helpers type into fields, ask for a code
 * and read it back from the server, read the custom toast, and idle the looper in 100 ms steps.
 * The loops cap those steps at 100, so a missing answer ends in a failed assertion instead of
 * hanging.
 */
package com.drarazo.jglh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarazo.pta.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.RadioBackend;
import server.RadioUserRoutes;
import server.StubServer;

/**
 * Registration and the password reset against the stub server, with the verification code the
 * server keeps for the phone, and the checks these screens make before they send.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioAccountTest {

	RadioApplication app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		RadioBackend.users.clear();
		RadioUserRoutes.codes.clear();
		RadioApplication.setAuthority(null);
		app = (RadioApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerAndLandLoggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.b_register).performClick();
		// Register is started for a result; the captured intent builds RegisterActivity and later
		// carries the result back to login.
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup();
		RegisterActivity register = controller.get();

		String code = requestCode(register, "13900000001", R.id.et_register_phone, R.id.btn_register_verificate);
		text(register, R.id.et_register_verificate, code);
		text(register, R.id.et_register_password, "secret1");
		text(register, R.id.et_register_nick, "Newcomer");
		register.findViewById(R.id.btn_register_register).performClick();
		// Up to 100 idle steps until the screen finishes after the server's answer.
		for (int i = 0; i < 100 && !register.isFinishing(); i++) {
			idle();
		}

		RadioBackend.User user = RadioBackend.users.get("13900000001");
		assertEquals(RegisterActivity.REGISTER_SUCCESS, shadowOf(register).getResultCode());
		// The stored authority holds the uid and token the server issued to the new user.
		assertEquals(user.uid, RadioApplication.getAuthority().getUid());
		assertEquals(user.token, RadioApplication.getAuthority().getToken());
		assertEquals("Newcomer", app.getUserInfo().getDetail().getName());
		// The register screen is destroyed before login receives its result.
		controller.destroy();
		// back on the login screen, which answers logged in
		shadowOf(login).receiveResult(toRegister.intent, RegisterActivity.REGISTER_SUCCESS, null);
		// REGISTER_SUCCESS makes login finish at once with RESULT_OK.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void registerRefusesEmptyCodeAndWrongCode() throws Exception {
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity register = controller.get();
		text(register, R.id.et_register_phone, "13900000002");
		text(register, R.id.et_register_password, "secret1");
		text(register, R.id.et_register_nick, "Someone");
		register.findViewById(R.id.btn_register_register).performClick();
		// With no code typed the screen refuses before any request, so the toast is there without
		// idling.
		assertEquals("请输入验证码!", toast());

		String code = requestCode(register, "13900000002", R.id.et_register_phone, R.id.btn_register_verificate);
		// Whichever of two fixed codes the server did not issue, so it is sure to be wrong.
		text(register, R.id.et_register_verificate, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.btn_register_register).performClick();
		waitForToast("验证码输入错误，请重新输入验证码！");

		assertFalse(register.isFinishing());
		// The wrong code left the screen open and created no user.
		assertFalse(RadioBackend.users.containsKey("13900000002"));
		controller.destroy();
	}

	@Test
	public void registerLeftBeforeTheCheckAnswers() throws Exception {
		RadioBackend.addUser("13900000004", "secret1", "Taken");
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity register = controller.get();
		text(register, R.id.et_register_phone, "13900000004");
		register.findViewById(R.id.btn_register_verificate).performClick();
		// the user leaves before the server answers that the phone is taken
		controller.pause().stop().destroy();
		waitForToast("手机号已注册, 请重新输入一个手机号！");
		assertFalse(RadioUserRoutes.codes.containsKey("13900000004"));
	}

	@Test
	public void resetPasswordAndLogInWithTheNewOne() throws Exception {
		RadioBackend.addUser("13900000003", "oldpass", "Forgetful");
		ActivityController<PasswordResetActivity> controller = Robolectric.buildActivity(PasswordResetActivity.class).setup();
		PasswordResetActivity reset = controller.get();
		String code = requestCode(reset, "13900000003", R.id.et_resetpassword_phone, R.id.btn_resetpassword_verificate);

		// passwords that differ, then a code that is not the server's
		text(reset, R.id.et_password_verificate, code);
		text(reset, R.id.et_password, "newpass");
		text(reset, R.id.et_password_confirm, "newpas");
		reset.findViewById(R.id.btn_password_reset).performClick();
		// Differing passwords are caught on the screen without a request, so the toast is
		// immediate.
		assertEquals("确认密码不一致！", toast());
		text(reset, R.id.et_password_confirm, "newpass");
		text(reset, R.id.et_password_verificate, code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.btn_password_reset).performClick();
		// The wrong code is reported in the load tip's text rather than a toast, so that is what
		// the loop polls.
		TextView tip = (TextView) reset.findViewById(R.id.bu_load_tip).findViewById(R.id.txt_tip);
		for (int i = 0; i < 100 && !tip.getText().toString().startsWith("验证码输入错误"); i++) {
			idle();
		}
		assertEquals("验证码输入错误，请重新输入验证码！", tip.getText().toString());
		// The failed reset leaves the old password.
		assertEquals("oldpass", RadioBackend.users.get("13900000003").password);

		text(reset, R.id.et_password_verificate, code);
		reset.findViewById(R.id.btn_password_reset).performClick();
		for (int i = 0; i < 100 && !reset.isFinishing(); i++) {
			idle();
		}
		assertTrue(reset.isFinishing());
		controller.destroy();

		// The new password logs in, and the account detail loaded after login carries the
		// registered name.
		assertEquals(Activity.RESULT_OK, login("13900000003", "newpass"));
		assertEquals("Forgetful", app.getUserInfo().getDetail().getName());
	}

	/** Logs in through LoginActivity; its result code once it has an answer. */
	int login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.pta_user_name, phone);
		text(login, R.id.pta_pwd, password);
		login.findViewById(R.id.b_login).performClick();
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			idle();
		}
		return shadowOf(login).getResultCode();
	}

	/** Asks for a code for the phone and reads the one the server keeps for it. */
	static String requestCode(Activity screen, String phone, int phoneField, int button) throws InterruptedException {
		text(screen, phoneField, phone);
		screen.findViewById(button).performClick();
		for (int i = 0; i < 100 && !RadioUserRoutes.codes.containsKey(phone); i++) {
			idle();
		}
		// One more step after the code appears lets the screen handle the server's answer before
		// the test types the code.
		idle();
		assertNotNull(RadioUserRoutes.codes.get(phone));
		return RadioUserRoutes.codes.get(phone);
	}

	static void text(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The text of the last ToastHolder toast. */
	static String toast() {
		// The toast has its own view, whose alert_message holds the text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message)).getText().toString();
	}

	static void waitForToast(String text) throws InterruptedException {
		// Waits until a toast exists and says the text; the assert then reports any mismatch.
		for (int i = 0; i < 100 && (ShadowToast.getLatestToast() == null || !text.equals(toast())); i++) {
			idle();
		}
		assertEquals(text, toast());
	}

	static void idle() throws InterruptedException {
		// Advances the looper's clock for delayed posts, then sleeps the same time for real so
		// server answers can arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
	}
}
