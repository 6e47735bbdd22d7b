/*
 * Drives the event screens end to end against the stub server. The first test goes from the event
 * list to one event's web page and on to its shufty list. The second posts a shufty with one
 * picture from SendShufty, checks what the server stored, hands the result back to the shufty
 * list, and reopens that list to see it loaded from the server.
 */
package com.drarazo.fm.action;

import static com.drarazo.fm.FmTests.await;
import static com.drarazo.fm.FmTests.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.fm.FmTests;
import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.pta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Fm1041Routes;

/**
 * The station's events: the list and an event's page, then posting a shufty to it and seeing it listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

	@Before
	public void setUp() throws Exception {
		FmTests.start();
	}

	@Test
	public void eventsListOpensAnEventsPage() throws Exception {
		// Two events, one ended and one active; the list is expected to count three rows and show
		// the active one at row 1.
		Fm1041Routes.addAction("River run", "", "A run by the river", ActionStatus.END.index, false);
		Map<String, Object> wash = Fm1041Routes.addAction("Car wash day", "", "Bring your car", ActionStatus.ACTIVITIES.index, true);

		Activity list = Robolectric.buildActivity(Action.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.common_listView);
		await(() -> listView.getAdapter().getCount() == 3);
		View first = listView.getAdapter().getView(1, null, listView);
		assertEquals("Car wash day", text(first, R.id.fm_action_title));
		// Position and id 1 fire the list's item listener as a tap on that row would.
		listView.performItemClick(first, 1, 1);

		Intent open = awaitStarted(list);
		assertEquals(ActionDetail.class.getName(), open.getComponent().getClassName());
		// The event travels as a Serializable extra under fm1041Action, the key
		// postedShuftyIsListed builds by hand.
		FM1041Action action = (FM1041Action) open.getSerializableExtra("fm1041Action");
		assertEquals(wash.get("actionId"), action.getActionId());
		Activity page = Robolectric.buildActivity(ActionDetail.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.common_web_view);
		assertEquals("file:///android_asset/action/detail_page_web.html", shadowOf(web).getLastLoadedUrl());
		// The page itself is a bundled asset; the event's text reaches it through the interface
		// registered as actionDetail.
		String data = ((ActionDetailJavaScriptInterface) shadowOf(web).getJavascriptInterface("actionDetail")).getJavaScriptDatas();
		assertTrue(data, data.contains("Bring your car"));
		assertEquals(View.GONE, page.findViewById(R.id.i_want_register_btn).getVisibility());
		page.findViewById(R.id.send_shufty_btn).performClick();
		assertEquals(ActionShufty.class.getName(), awaitStarted(page).getComponent().getClassName());
	}

	@Test
	public void postedShuftyIsListed() throws Exception {
		Map<String, Object> wash = Fm1041Routes.addAction("Car wash day", "", "Bring your car", ActionStatus.ACTIVITIES.index, true);
		FM1041Action action = new FM1041Action();
		action.setActionId((String) wash.get("actionId"));
		action.setAllowShufty(true);
		Intent open = new Intent().putExtra("fm1041Action", action);
		Activity shufties = Robolectric.buildActivity(ActionShufty.class, open).setup().get();
		ListView listView = (ListView) shufties.findViewById(R.id.common_listView);

		ViewGroup actions = (ViewGroup) shufties.findViewById(R.id.actionbar_actions);
		// The last action bar button opens SendShufty, passing the event id under action_id.
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		Intent post = awaitStarted(shufties);
		assertEquals(wash.get("actionId"), post.getStringExtra("action_id"));
		SendShufty send = Robolectric.buildActivity(SendShufty.class, post).setup().get();
		((EditText) send.findViewById(R.id.comment_edit)).setText("Shining again");
		// a picture as the picker hands it back
		File photo = new File(send.getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		send.onActivityResult(45316, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, photo.getPath()));
		GridView pictures = (GridView) send.findViewById(R.id.common_gridView);
		// One picture gives two grid cells.
		assertEquals(2, pictures.getAdapter().getCount());
		actions = (ViewGroup) send.findViewById(R.id.actionbar_actions);
		// The last button posts; the screen finishing is the sign that the upload and the post
		// were both answered.
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		await(() -> send.isFinishing());

		Map<String, Object> stored = Fm1041Routes.shufties.get(0);
		assertEquals("Shining again", stored.get("content"));
		assertEquals("Driver", ((Map<?, ?>) stored.get("observer")).get("name"));
		// The shufty's images field is the key the upload was kept under, so equal lengths tie the
		// stored bytes to the photo file.
		byte[] uploaded = Fm1041Routes.resources.get(stored.get("images"));
		assertEquals(photo.length(), uploaded.length);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		Intent result = shadowOf(send).getResultIntent();
		assertEquals(stored.get("shuftyId"), result.getStringExtra("shuftyId"));

		// The result is delivered by hand, since the two screens were built apart; the list then
		// shows the new shufty at row 1 with its picture.
		shadowOf(shufties).receiveResult(post, Activity.RESULT_OK, result);
		await(() -> listView.getChildCount() == 2);
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("Shining again", text(row, R.id.fm_comment_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.fm_comment_img_1).getVisibility());

		// a new visit lists it from the server
		Activity again = Robolectric.buildActivity(ActionShufty.class, open).setup().get();
		ListView listed = (ListView) again.findViewById(R.id.common_listView);
		await(() -> listed.getAdapter().getCount() == 2);
		// The author name here is the one FmTests.start gave the account.
		assertEquals("Driver", text(listed.getAdapter().getView(1, null, listed), R.id.fm_observer_name));
	}

	/**
	 * Text of the TextView with the given id inside a list row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
