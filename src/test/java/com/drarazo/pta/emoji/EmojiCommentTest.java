/*
 * Round-trips a chat comment that contains an emoji. A minimal Host activity holds only
 * BuChatMessageBottomBar, and when the bar sends text it posts it through ChatMessageSendHandler
 * to a subject on the stub server. The test picks the first emoji in the bar's panel and checks
 * that the edit box holds its code with one ImageSpan over it. It then sends, syncs the subject
 * back with ChatMessageSyncHandler, and checks both the raw content and its rendering by
 * EmojiConversionHolder.
 */
package com.drarazo.pta.emoji;

import static org.junit.Assert.assertEquals;
import static com.drarazo.pta.traffic.TrafficTest.await;

import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.drarazo.pta.Protocol.Message.ChatMessage;
import com.drarazo.pta.Protocol.Message.ChatMessageSendHandler;
import com.drarazo.pta.Protocol.Message.ChatMessageSyncHandler;
import com.drarazo.pta.Protocol.Message.IChatMessageSendView;
import com.drarazo.pta.Protocol.Message.IChatMessageSyncView;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuChatMessageBottomBar;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Fm1041Routes;
import server.PtaBackend;
import server.StubServer;

/**
 * A comment typed in the chat bar with an emoji from its panel goes to the server as the emoji's
 * code, and the text synced back shows the emoji's picture again.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiCommentTest {

	/** A screen holding only the chat bar, which sends what it is given to a subject's chat. */
	public static class Host extends PtaActivity implements BuChatMessageBottomBar.SendMessageListener {
		BuChatMessageBottomBar bar;
		/**
		 * Set by the test after setup and before sending; sendText reads them when the bar fires.
		 */
		String subjectId;
		UserBrief user = new UserBrief();
		/**
		 * Written by the send callback and read by the test's polling, so a thread-safe list is
		 * used.
		 */
		final List<ChatMessage> sent = new CopyOnWriteArrayList<ChatMessage>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			bar = new BuChatMessageBottomBar(this);
			// Registers the activity so the bar's text, push-to-talk and image actions all land
			// here; only text is acted on.
			bar.setSendMessageListener(this);
			setContentView(bar);
		}

		@Override
		public void sendText(String text, EditText txt_edit) {
			// Results come back through the main looper. A failure is ignored, so it shows only as
			// the await below timing out.
			new ChatMessageSendHandler(new IChatMessageSendView() {
				@Override
				public void sendChatMessageSuccess(ChatMessage chatMessage) {
					sent.add(chatMessage);
				}

				@Override
				public void sendChatMessageFailed(int errorCode) {
				}
			}, getMainLooper()).sendChartMessage(subjectId, user, 0, null, null, text);
		}

		@Override
		public void onPttStart() {
		}

		@Override
		public void onPttStop(File ptt_file, int ptt_time) {
		}

		@Override
		public void sendImage() {
		}
	}

	@Test
	public void commentWithAnEmojiRoundTrips() throws Exception {
		StubServer.start();
		PtaBackend.Account account = PtaBackend.connect();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.user.setUid(account.uid);
		// A fresh subject on the stub. Its id is what both the send and the sync address.
		host.subjectId = (String) Fm1041Routes.addSubject("pr-emoji", "Rain", "").get("subjectId");

		host.findViewById(R.id.emoji_btn).performClick();
		View panel = host.findViewById(R.id.emoji_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		EditText edit = (EditText) host.findViewById(R.id.txt_edit);
		edit.setText("Wet road ");
		// Cursor at the end, so the emoji is inserted after "Wet road ".
		edit.setSelection(edit.length());
		GridView grid = (GridView) ((EmojiLayout) panel).getChildAt(0);
		// Clicking grid item 0 inserts the first emoji's code at the cursor.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("Wet road [e1]", edit.getText().toString());
		// The text itself is the code; a single ImageSpan over it shows the picture.
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

		host.findViewById(R.id.btn_send).performClick();
		await(() -> host.sent.size() == 1);
		final List<ChatMessage> synced = new CopyOnWriteArrayList<ChatMessage>();
		// Reads back the subject's messages through the main looper; the callback fills synced.
		new ChatMessageSyncHandler(new IChatMessageSyncView() {
			@Override
			public void syncChatMessageSuccess(List<ChatMessage> messages) {
				synced.addAll(messages);
			}

			@Override
			public void syncChatMessageFailed(int errorCode) {
			}
		}, Looper.getMainLooper()).sync(host.subjectId, 0, 0, 10);
		await(() -> synced.size() == 1);
		// The server keeps the code as plain text, not the picture.
		assertEquals("Wet road [e1]", synced.get(0).getContent());
		Spanned shown = (Spanned) EmojiConversionHolder.getInstace().getExpressionString(host, synced.get(0).getContent());
		ImageSpan[] emoji = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, emoji.length);
		// The span starts at 9, the length of "Wet road ", which is where the code begins.
		assertEquals(9, shown.getSpanStart(emoji[0]));
	}
}
