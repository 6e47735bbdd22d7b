/*
 * Starts the stub server and waits for the temporary account before each test. The test calls
 * ShareContentHolder.share from a bare activity and takes the intent it started, then builds
 * ShareContent from that intent. It checks the handed-over text and the count shown, then presses
 * the weibo and tweibo buttons. Each refusal is read from the latest toast through toast().
 */
package com.drarazo.pta.other;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The share editor (ShareContent): the text handed over and the characters left; with no weibo
 * account bound nothing is sent, and an empty text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareContentTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	@Test
	public void shareWithNoAccountBound() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ShareContentMaster.ShareContentHolder.share(from, "Bridge closed", null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		ShareContent share = Robolectric.buildActivity(ShareContent.class, intent).setup().get();
		assertEquals("Bridge closed", ((EditText) share.findViewById(R.id.share_edit)).getText().toString());
		// "Bridge closed" is 13 characters, so a count of 127 means the editor counts down from
		// 140.
		assertEquals("127", ((TextView) share.findViewById(R.id.share_edit_watch)).getText().toString());

		share.findViewById(R.id.share_weibo).performClick();
		assertEquals(share.getString(R.string.thrid_id_no_bind), toast());
		// With no account bound the press only warns; the editor stays open.
		assertFalse(share.isFinishing());

		((EditText) share.findViewById(R.id.share_edit)).setText("");
		share.findViewById(R.id.share_tweibo).performClick();
		assertEquals(share.getString(R.string.share_content_length_error), toast());
		// Neither refused press started a service.
		assertEquals(null, shadowOf(share).getNextStartedService());
	}

	/**
	 * Reads the text of the latest toast's custom view. This fails with an exception if no toast
	 * has been shown, or if its view has no alert_message text.
	 */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message)).getText().toString();
	}
}
