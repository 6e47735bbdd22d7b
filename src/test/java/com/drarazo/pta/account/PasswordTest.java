/*
 * Tests the password reset through ForgotPwd and the password change through ChangePwd, reusing
 * AccountTest's helpers for the stub server, fresh phones, typing, toasts and polling. The reset
 * tests create a server account, ask for a code through forgot() and then submit. The change tests
 * use signedIn, so the app holds the plain old password before ChangePwd opens. Results are read
 * from the server record's password field and from whether the screen finishes.
 */
package com.drarazo.pta.account;

import static com.drarazo.pta.AccountTest.account;
import static com.drarazo.pta.AccountTest.await;
import static com.drarazo.pta.AccountTest.awaitAccount;
import static com.drarazo.pta.AccountTest.awaitStarted;
import static com.drarazo.pta.AccountTest.login;
import static com.drarazo.pta.AccountTest.newPhone;
import static com.drarazo.pta.AccountTest.signedIn;
import static com.drarazo.pta.AccountTest.toast;
import static com.drarazo.pta.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.main.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PtaAccountRoutes;
import server.PtaBackend;

/**
 * The forgotten password reset with a code sent to the phone, and the password changed with the old one, after which
 * the new one signs in; with the errors the screens check (wrong code, wrong or empty old password).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() throws Exception {
		// Starts the stub server and waits until the application holds an account.
		awaitAccount();
	}

	@Test
	public void forgotPasswordByPhone() throws Exception {
		String phone = newPhone();
		PtaBackend.Account account = account(phone, "secret1");
		// Returns only once the server has issued a code for this phone.
		Activity forgot = forgot(phone);
		type(forgot, R.id.let_verification_code, PtaAccountRoutes.codes.get(phone));
		type(forgot, R.id.let_pwd, "secret2");
		type(forgot, R.id.let_pwd_confrim, "secret2");
		forgot.findViewById(R.id.b_submit).performClick();
		// A successful reset closes the screen; the method reference supplies a Boolean for await.
		await(forgot::isFinishing);
		assertEquals("secret2", account.password);
	}

	@Test
	public void forgotPasswordWithWrongCode() throws Exception {
		String phone = newPhone();
		PtaBackend.Account account = account(phone, "secret1");
		Activity forgot = forgot(phone);
		// The "x" prefix guarantees the typed code differs from the issued one.
		type(forgot, R.id.let_verification_code, "x" + PtaAccountRoutes.codes.get(phone));
		type(forgot, R.id.let_pwd, "secret2");
		type(forgot, R.id.let_pwd_confrim, "secret2");
		forgot.findViewById(R.id.b_submit).performClick();
		await(() -> "遗憾，没修改成功！".equals(toast()));
		assertFalse(forgot.isFinishing());
		// The server's password is left as it was.
		assertEquals("secret1", account.password);
	}

	@Test
	public void changePasswordThenLogin() throws Exception {
		String phone = newPhone();
		PtaBackend.Account account = signedIn(phone, "secret1");
		// The app's stored form of the first password, compared with the stored form after the
		// change.
		String kept = PtaApplication.getAccoutInfo().getPassword();
		Activity change = change("secret1", "secret2");
		await(change::isFinishing);
		assertEquals("secret2", account.password);
		// the new password is kept in place of the old one, not as typed
		assertNotEquals(kept, PtaApplication.getAccoutInfo().getPassword());
		assertNotEquals("secret2", PtaApplication.getAccoutInfo().getPassword());
		// The new password signs in and reaches Main.
		assertEquals(Main.class.getName(), awaitStarted(login(phone, "secret2")).getComponent().getClassName());
	}

	@Test
	public void changePasswordWithWrongOldOne() throws Exception {
		PtaBackend.Account account = signedIn(newPhone(), "secret1");
		Activity change = change("secret9", "secret2");
		await(() -> "遗憾，没修改成功!".equals(toast()));
		// Unlike the empty-field case, a change the server refuses still finishes the screen.
		assertTrue(change.isFinishing());
		assertEquals("secret1", account.password);
	}

	@Test
	public void emptyOldPasswordIsRefused() throws Exception {
		signedIn(newPhone(), "secret1");
		Activity change = change("", "secret2");
		// Checked without polling, because an empty old password is refused before any request.
		assertEquals(change.getString(R.string.pwd_old_pwd_error), toast());
		assertFalse(change.isFinishing());
	}

	/** ForgotPwd by phone with the phone typed and a code asked for. */
	private static Activity forgot(String phone) throws Exception {
		// The ordinal of PHONE, passed as the int extra "from", picks the phone variant of the
		// screen.
		Intent intent = new Intent().putExtra("from", ForgotPwdMaster.ForgotPwdFrom.PHONE.ordinal());
		Activity forgot = Robolectric.buildActivity(ForgotPwd.class, intent).setup().get();
		type(forgot, R.id.let_account, phone);
		forgot.findViewById(R.id.btn_verification_code).performClick();
		// The issued code is a non-null String, so await returns as soon as it appears.
		await(() -> PtaAccountRoutes.codes.get(phone));
		return forgot;
	}

	/** ChangePwd with the old password and the new one (twice) typed and submitted. */
	private static Activity change(String oldPwd, String newPwd) {
		Activity change = Robolectric.buildActivity(ChangePwd.class).setup().get();
		type(change, R.id.let_old_pwd, oldPwd);
		type(change, R.id.let_pwd, newPwd);
		type(change, R.id.let_pwd_confrim, newPwd);
		change.findViewById(R.id.b_submit).performClick();
		return change;
	}
}
