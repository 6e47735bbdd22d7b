/*
 * Checks a private session's unread count end to end. Messages go to the stub server through the
 * private send handler, and the session list comes back as JSON that Gson parses. The sessions are
 * then saved to the local SQLite store and rendered by the adapter. Each server call is
 * asynchronous: its listener fills a one-element array, which waitFor polls while pumping the main
 * looper. The server's session and message stores are static and shared between tests, so setUp
 * clears them.
 */
package com.drarazo.jglh.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarazo.jglh.persistence.SQLiteChatSessionPersistence;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessagePrivateSendHandler;
import com.drarazo.protocol.chat.ChatMessageSendListener;
import com.drarazo.protocol.chat.ChatMessageSessionDeReSyncHandler;
import com.drarazo.protocol.chat.ChatMessageSessionlistSyncHandler;
import com.drarazo.protocol.chat.ChatSessionListBean;
import com.drarazo.pta.R;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.RadioChatRoutes;
import server.StubServer;

/**
 * A session's unread count: the messages the partner sent since the owner last read, as the server
 * counts them, kept by the local store and shown on the row's red dot; reading sets it to 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListAdapterTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		RadioChatRoutes.sessions.clear();
		RadioChatRoutes.privateMessages.clear();
	}

	@Test
	public void unreadCountIsTheGuestsMessagesSinceReading() throws Exception {
		// Two messages from u1 to u2 and one back, so u2's session with u1 holds three messages.
		message("u1", "u2");
		message("u1", "u2");
		message("u2", "u1");
		List<ChatSessionListBean.RstEntity> sessions = sessionList("u2");
		assertEquals(1, sessions.size());
		ChatSessionListBean.RstEntity s = sessions.get(0);
		assertEquals("u1", s.getChatGuestId());
		assertEquals(3, s.getChatMsgCount());
		// For u2, unread is u1's two messages and read is the one u2 sent; for u1, unread is u2's
		// single message.
		assertEquals(2, s.getChatUnreadCount());
		assertEquals(1, s.getChatReadCount());
		assertEquals(1, sessionList("u1").get(0).getChatUnreadCount());

		SQLiteChatSessionPersistence store = new SQLiteChatSessionPersistence(RuntimeEnvironment.getApplication());
		// The store is emptied first so the adapter sees only the session just saved.
		store.clearSessionDB();
		store.saveNewses(sessions);
		ChatSessionListAdapter adapter = new ChatSessionListAdapter(RuntimeEnvironment.getApplication());
		adapter.setList(store.getNewses(), false);
		// While the unread count is not zero, the red dot is visible with that count as its text.
		TextView dot = (TextView) adapter.getView(0, null, null).findViewById(R.id.chat_red_point);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals("2", dot.getText().toString());

		// Marking u1's session read in the local store hides the dot; the server is not told.
		store.alReadSeieeionItem("u1");
		adapter.setList(store.getNewses(), false);
		assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.chat_red_point).getVisibility());

		final String[] answer = new String[1];
		// Tells the server that owner u2 has read the session with u1, so its unread count drops
		// to 0 and the next message from u1 raises it to 1.
		new ChatMessageSessionDeReSyncHandler(listener(answer), Looper.getMainLooper()).setSessionReadOrDel("R00000", "u2", "u1",
				ChatMessageSessionDeReSyncHandler.URIREADTYPE);
		waitFor(answer);
		assertEquals(0, sessionList("u2").get(0).getChatUnreadCount());
		message("u1", "u2");
		assertEquals(1, sessionList("u2").get(0).getChatUnreadCount());
	}

	/** A private message sent through the handler the private chat uses. */
	static void message(String from, String to) throws Exception {
		final boolean[] done = new boolean[1];
		new ChatMessagePrivateSendHandler(new ChatMessageSendListener() {
			@Override
			public void sendChatMessageSuccess(ChatMessage cm) {
				done[0] = true;
			}

			@Override
			public void sendChatMessageFailed(int errorcode) {
			}
		}, Looper.getMainLooper()).sendChartMessage(from, "R00000", 0, null, null, "hi", to, "0", "356", "chat");
		// Up to 100 passes, each of 100 ms looper time and a 50 ms sleep, wait for the send.
		for (int i = 0; i < 100 && !done[0]; i++) {
			idle();
		}
		assertTrue(done[0]);
	}

	static List<ChatSessionListBean.RstEntity> sessionList(String uid) throws Exception {
		final String[] answer = new String[1];
		new ChatMessageSessionlistSyncHandler(listener(answer), Looper.getMainLooper()).getSessionList("R00000", uid);
		waitFor(answer);
		// The answer is the raw JSON body, and its rst entries are the sessions.
		return new Gson().fromJson(answer[0], ChatSessionListBean.class).getRst();
	}

	static CommonGeneralListener<String> listener(final String[] answer) {
		return new CommonGeneralListener<String>() {
			@Override
			public void onSuccess(int ret, String msg, String res) {
				answer[0] = res;
			}

			@Override
			public void onFailed(int errorcode, String msg) {
				// A failure stores a text starting with failed, which waitFor rejects.
				answer[0] = "failed " + errorcode;
			}
		};
	}

	static void waitFor(String[] answer) throws InterruptedException {
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			idle();
		}
		// Fails both on timeout, where the answer is still null, and on a failure answer.
		assertTrue(answer[0] != null && !answer[0].startsWith("failed"));
	}

	static void idle() throws InterruptedException {
		// Running the looper delivers results posted from background threads; the sleep gives
		// those threads real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}
}
