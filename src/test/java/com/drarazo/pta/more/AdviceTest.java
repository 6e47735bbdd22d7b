/*
 * Tests the feedback screen Advice against the stub server, which records each received feedback
 * in PtaPlaceRoutes.advices, cleared before every test. One test checks that the text goes out
 * with the device details appended and the account's uid, and that the screen then closes with the
 * success toast. The other checks that an empty text gives the error toast, that nothing reaches
 * the server and that the screen stays open.
 */
package com.drarazo.pta.more;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.PtaPlaceRoutes;
import server.StubServer;

/**
 * Feedback (Advice): the text is sent with the device's details and the screen closes; an empty text
 * is refused without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		PtaPlaceRoutes.advices.clear();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	@Test
	public void sendAdvice() throws Exception {
		Advice advice = Robolectric.buildActivity(Advice.class).setup().get();
		((EditText) advice.findViewById(R.id.comment_edit)).setText("Please show fuel prices");
		send(advice);
		// Polls until the stub has recorded a feedback and returns the first one.
		Map<String, Object> sent = await(() -> PtaPlaceRoutes.advices.isEmpty() ? null : PtaPlaceRoutes.advices.get(0));
		// The typed text is followed by two spaces and the device details, which start with
		// android:{version:.
		assertTrue(((String) sent.get("content")).startsWith("Please show fuel prices  android:{version:"));
		assertEquals(PtaApplication.getAccoutInfo().getUid(), sent.get("uid"));
		await(advice::isFinishing);
		assertEquals(advice.getString(R.string.aboutus_feedback_success), toast());
	}

	@Test
	public void emptyAdviceIsNotSent() throws Exception {
		Advice advice = Robolectric.buildActivity(Advice.class).setup().get();
		send(advice);
		// Runs the main looper a second so pending work finishes before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(advice.getString(R.string.aboutus_feedback_error), toast());
		assertTrue(PtaPlaceRoutes.advices.isEmpty());
		assertFalse(advice.isFinishing());
	}

	/** The text of the last toast (ToastHolder's own view). */
	static String toast() {
		// The toast uses its own view, so the text is read from alert_message. If no toast was
		// shown, getLatestToast gives null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message)).getText().toString();
	}

	/** The bar's send action. */
	static void send(Advice advice) {
		// The send action is the text item inside the action bar's actions area.
		advice.findViewById(R.id.actionbar_actions).findViewById(R.id.actionbar_item_txt).performClick();
	}
}
