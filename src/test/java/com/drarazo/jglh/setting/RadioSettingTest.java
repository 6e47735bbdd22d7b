/*
 * Drives the user-centre screens through Robolectric against the in-process stub server: the
 * profile dialog and its edit screens, the stored settings, advice, the picture cache, the user
 * centre and the about screen. setUp empties the server's tables and the static authority before
 * each test, so one test's login never carries into the next. Server answers come from background
 * threads and are posted to the main looper, so the helpers click, then call idle in a loop until
 * a screen finishes or a text appears. login, edit and finishEdit replay the result round trips
 * that Robolectric only records.
 */
package com.drarazo.jglh.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarazo.jglh.LoginActivity;
import com.drarazo.jglh.MemoryKeyStore;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.pta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.RadioBackend;
import server.RadioUserRoutes;
import server.StubServer;

/**
 * The user centre's screens against the stub server: the profile edits (kept by the server, so
 * they are there after a new login), a setting kept across screens, advice, and the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioSettingTest {

	/**
	 * Fetched anew in setUp. Tests read stored login data and settings through it.
	 */
	RadioApplication app;

	@Before
	public void setUp() throws Exception {
		// The order only matters in that the tables must be empty before any test adds a user. The
		// authority is a static that outlives a test, so it is cleared here too.
		StubServer.start();
		MemoryKeyStore.install();
		RadioBackend.users.clear();
		RadioUserRoutes.advices.clear();
		RadioUserRoutes.version.clear();
		RadioApplication.setAuthority(null);
		app = (RadioApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void changeNicknameGenderAndLabel() throws Exception {
		// Kept so the last assertions can check that the edits reached the server's record, not
		// just the screen.
		RadioBackend.User user = RadioBackend.addUser("13900000011", "secret1", "Before");
		login("13900000011", "secret1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Shown in a bare FragmentActivity, so each row's startActivityForResult is recorded on
		// host, where edit and finishEdit look for it.
		UserDetailSetDialogActivity dialog = new UserDetailSetDialogActivity();
		dialog.setUserBrief(UserTypeHolder.getMyUserBrief());
		dialog.show(host.getSupportFragmentManager(), "userinfo");
		idle();

		// an empty nickname is refused before anything is sent
		Activity nick = edit(host, dialog, R.id.userdetailsetting_rl2);
		text(nick, R.id.et_nickname, "");
		nick.findViewById(R.id.btn_confirm).performClick();
		// The check happens before any request. The screen must stay open, or the later text and
		// finishEdit would act on a finished activity.
		assertEquals("请输入昵称!", toast());
		assertFalse(nick.isFinishing());
		text(nick, R.id.et_nickname, "After");
		finishEdit(host, nick, R.id.btn_confirm);

		// The gender screen finishes from a tap on the female option, with no confirm button. The
		// server then holds gender 2.
		finishEdit(host, edit(host, dialog, R.id.userdetailsetting_rl3), R.id.ll_gender_female);

		Activity label = edit(host, dialog, R.id.userdetailsetting_rl4);
		text(label, R.id.et_user_label, "Drives at night");
		finishEdit(host, label, R.id.btn_confirm);

		// These labels change only if finishEdit's receiveResult got each screen's result intent
		// back to the dialog.
		View v = dialog.getView();
		assertEquals("After", ((TextView) v.findViewById(R.id.userdetailsetting_nickname)).getText().toString());
		assertEquals("女", ((TextView) v.findViewById(R.id.userdetailsetting_sex)).getText().toString());
		assertEquals("Drives at night", ((TextView) v.findViewById(R.id.userdetailsetting_lable)).getText().toString());
		assertEquals("After", user.name);
		assertEquals(2, user.gender);
		assertEquals("Drives at night", user.label);

		// a restart: nothing in memory, a new login with the stored user finds the edits
		app.setUserInfo(null);
		// Both in-memory copies are gone, so the login below works only if the last user and their
		// password were stored on disk.
		RadioApplication.setAuthority(null);
		login(app.getLastLoginUser(), app.getUserPassword(app.getLastLoginUser()));
		UserDetail detail = app.getUserInfo().getDetail();
		assertEquals("After", detail.getName());
		assertEquals(2, detail.getGender());
		assertEquals("Drives at night", detail.getLabel());
	}

	@Test
	public void settingIsKept() throws Exception {
		// Defaults are autoplay off and push on. Each click flips one box, and the full teardown
		// forces the second screen to read the stored values.
		ActivityController<RadioSelfFragment> first = Robolectric.buildActivity(RadioSelfFragment.class).setup();
		CheckBox autoPlay = (CheckBox) first.get().findViewById(R.id.usersetting_rl1_checkbox);
		CheckBox push = (CheckBox) first.get().findViewById(R.id.usersetting_rl3_checkbox2);
		assertFalse(autoPlay.isChecked());
		assertTrue(push.isChecked());
		autoPlay.performClick();
		push.performClick();
		first.pause().stop().destroy();

		RadioSelfFragment again = Robolectric.buildActivity(RadioSelfFragment.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.usersetting_rl1_checkbox)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.usersetting_rl3_checkbox2)).isChecked());
		// Both stored values are 1, though autoplay is now checked and push unchecked. Each
		// setting has its own coding.
		assertEquals(1, app.getSettingAutoPlay());
		assertEquals(1, app.getSettingJPush());
	}

	@Test
	public void sendAdvice() throws Exception {
		login(RadioBackend.addUser("13900000012", "secret1", "Adviser").phone, "secret1");
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		// With an empty text the screen shows a toast, and nothing reaches the server's advice
		// list.
		advice.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写完整意见", toast());
		assertTrue(RadioUserRoutes.advices.isEmpty());

		text(advice, R.id.et_advice, "More news about the ring road, please");
		advice.findViewById(R.id.btn_send).performClick();
		// The screen finishes only after the server answers. Each idle round lets the background
		// request go on.
		for (int i = 0; i < 100 && !advice.isFinishing(); i++) {
			idle();
		}
		assertTrue(advice.isFinishing());
		assertEquals(1, RadioUserRoutes.advices.size());
		Map<String, Object> sent = RadioUserRoutes.advices.get(0);
		assertEquals("More news about the ring road, please", sent.get("content"));
		// The advice is sent under the uid that login put in the static authority.
		assertEquals(RadioApplication.getAuthority().getUid(), sent.get("uid"));
	}

	@Test
	public void clearTheCache() throws Exception {
		// The file is 2048 zero bytes, which the screen shows as 2048 / 1024 = 2.00 with two
		// decimals plus K.
		File picture = new File(FileHolder.getDirPic(app), "cached.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[2048]);
		}
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		TextView size = (TextView) cache.findViewById(R.id.data_cache_pic).findViewById(R.id.dis);
		waitForText(size, "2.00K");

		cache.findViewById(R.id.data_cache_pic).performClick();
		idle();
		// The confirmation is a fragment tagged clear, and its OK button starts the deletion.
		AlertDialogFragment confirm = (AlertDialogFragment) cache.getSupportFragmentManager().findFragmentByTag("clear");
		confirm.getView().findViewById(R.id.btn_ok).performClick();
		waitForText(size, "0B");
		assertFalse(picture.exists());

		cache.findViewById(R.id.btn_back).performClick();
		assertTrue(cache.isFinishing());
		// Leaving by the back button hands RESULT_OK to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(cache).getResultCode());
	}

	@Test
	public void userCenterShowsTheUserTheRedDotAndLogsOut() throws Exception {
		RadioBackend.addUser("13900000013", "secret1", "Centre").gender = 1;
		login("13900000013", "secret1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RadioUserCenterFragment center = new RadioUserCenterFragment();
		// The transaction is run at once, so getView is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, center).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View v = center.getView();
		assertEquals("Centre", ((TextView) v.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.usericon).getVisibility());

		assertEquals(View.GONE, v.findViewById(R.id.chat_red_point).getVisibility());
		// The receiver's work is posted to the main looper, so the dot shows only after idle.
		host.sendBroadcast(new Intent("newChatMsgCom"));
		idle();
		assertEquals(View.VISIBLE, v.findViewById(R.id.chat_red_point).getVisibility());

		// the hidden debug switch
		center.LoginDialog();
		// The checkbox sets the static flag to "1". The flag outlives the test, so it is put back
		// to "0" after the dialog closes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.usersetting_rl1_checkbox).performClick();
		assertEquals("1", RadioApplication.isDegub);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		RadioApplication.isDegub = "0";

		// Logging off clears the stored and in-memory user and swaps the authority for the guest
		// uid u000000.
		v.findViewById(R.id.btn_setting_logoff).performClick();
		assertEquals("登录/注册", ((TextView) v.findViewById(R.id.user_name)).getText().toString());
		assertEquals(null, app.getUserInfo());
		assertEquals(null, app.getLastLoginUser());
		assertEquals("u000000", RadioApplication.getAuthority().getUid());
	}

	@Test
	public void aVersionAnswerAfterTheAboutScreenIsLeftShowsNoDialog() throws Exception {
		// The stub's version answer carries code 1, so tapping the check row gets an answer that
		// would show a dialog.
		RadioUserRoutes.version.put("code", 1);
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		about.get().findViewById(R.id.about_us_rl4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the user goes back while the answer is on its way: it waits on the main looper, unhandled
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// The screen is destroyed before the pending reply runs. The idle then runs it, and no
		// alert fragment may be added.
		about.get().findViewById(R.id.btn_back).performClick();
		about.pause().stop().destroy();
		idle();
		assertNull(about.get().getSupportFragmentManager().findFragmentByTag("alert"));
	}


	/** Logs in through LoginActivity, as the user centre does. */
	void login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		text(login, R.id.pta_user_name, phone);
		text(login, R.id.pta_pwd, password);
		login.findViewById(R.id.b_login).performClick();
		// This allows at most 100 rounds. The login screen finishes once the server accepts the
		// password.
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** Taps a row of the profile dialog and starts the screen it asks for. */
	static Activity edit(FragmentActivity host, UserDetailSetDialogActivity dialog, int row) throws Exception {
		// Robolectric records started activities without running them. The intent is peeked, not
		// taken, so finishEdit can still take it for receiveResult.
		dialog.getView().findViewById(row).performClick();
		Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Taps the screen's button, waits for its answer and hands it back to the dialog. */
	static void finishEdit(FragmentActivity host, Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// This hands the screen's own result intent to the host under the intent that started it,
		// as the framework would.
		shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	static void text(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String toast() {
		// Toasts here use a custom view, so the text is read from its alert_message view rather
		// than from the toast itself.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message)).getText().toString();
	}

	static void waitForText(TextView view, String text) throws InterruptedException {
		// This allows up to 100 idle rounds, about 10 s of real sleep. It asserts at the end, so a
		// text that never appears fails with both values.
		for (int i = 0; i < 100 && !text.equals(view.getText().toString()); i++) {
			idle();
		}
		assertEquals(text, view.getText().toString());
	}

	static void idle() throws InterruptedException {
		// This runs the tasks due within 100 ms of looper time, then sleeps 100 ms of real time so
		// network threads can post their answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
	}
}
