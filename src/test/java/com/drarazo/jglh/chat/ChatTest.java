/*
 * Tests chat against the stub server with two users, Alice and Bob. setUp logs Alice in and then
 * builds a live MainActivity, which tearDown pauses and stops. send pushes a room message through
 * MainActivity's sender queue and returns the server's copy. syncRoom fetches room messages after
 * a given time as a given user, sendPrivate and download call the protocol handlers directly, and
 * openSessions opens the session list inside MainActivity. Every helper blocks on waitFor, which
 * advances the main looper in 100 ms steps with short real sleeps so that callbacks posted to it
 * arrive. login only swaps the static authority and user info, so a test changes sender by calling
 * it again.
 */
package com.drarazo.jglh.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.chat.emoji.EmojiConversionHolder;
import com.drarazo.jglh.chat.emoji.EmojiLayout;
import com.drarazo.jglh.common.taskpool.ChatCacheMessageSendListener;
import com.drarazo.jglh.common.taskpool.ChatCacheSenderEntity;
import com.drarazo.jglh.misc.FileCache;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.persistence.SQLiteChatSessionPersistence;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessagePrivateSendHandler;
import com.drarazo.protocol.chat.ChatMessageResult;
import com.drarazo.protocol.chat.ChatMessageSendListener;
import com.drarazo.protocol.chat.ChatMessageSyncHandler;
import com.drarazo.protocol.chat.ChatMessageSyncListener;
import com.drarazo.protocol.resource.ResourceDownloadHandler;
import com.drarazo.protocol.resource.ResourceDownloadListener;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.pta.R;
import com.google.gson.Gson;
import com.valnotor.codec.PushToTalkTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import server.RadioBackend;
import server.RadioChatRoutes;
import server.StubServer;

/**
 * The chat against the stub server, with MainActivity's send queue: a room message is in another
 * user's next sync, emoji and voice included; another user's voice message plays from its row as
 * recorded; a private message lights the red dot, the session list shows it unread and reading it
 * clears the dot; a session is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Every room message in these tests is sent to and synced from this one room.
	 */
	static final String ROOM = "HN0001";

	RadioApplication app;
	RadioBackend.User alice, bob;
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The backend collections are static, so each is emptied to keep earlier tests' users,
		// messages and sessions out.
		RadioBackend.users.clear();
		RadioChatRoutes.roomMessages.clear();
		RadioChatRoutes.privateMessages.clear();
		RadioChatRoutes.sessions.clear();
		app = (RadioApplication) RuntimeEnvironment.getApplication();
		alice = RadioBackend.addUser("13900000001", "pw", "Alice");
		bob = RadioBackend.addUser("13900000002", "pw", "Bob");
		// Alice is logged in before MainActivity is built and set up.
		login(alice);
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		// main is still null if setUp failed before building it.
		if (main != null) {
			main.pause().stop();
		}
	}

	@Test
	public void roomTextIsInNextSync() throws Exception {
		// One millisecond before now, so the sync's time bound falls before anything sent from
		// here on.
		long before = System.currentTimeMillis() - 1;
		// Type 0 with no audio is a text message.
		ChatMessage sent = send(0, null, "hello room", "0");

		// Bob's sync must see Alice's message with the server's id and her name as the sender.
		List<ChatMessage> synced = syncRoom(bob, before);
		assertEquals(1, synced.size());
		assertEquals(sent.getId(), synced.get(0).getId());
		assertEquals("hello room", synced.get(0).getContent());
		assertEquals("Alice", synced.get(0).getSender().getName());
	}

	@Test
	public void roomScreenShowsAndSends() throws Exception {
		// Bob sends while he is the authority, and Alice is logged back in before the room opens.
		login(bob);
		send(0, null, "hi from Bob", "0");
		login(alice);
		long before = System.currentTimeMillis() - 1;
		ChatActivity room = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ListView list = (ListView) room.findViewById(R.id.interactive_listView);
		// The room loads its history and lists Bob's message as its only row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("hi from Bob", ((ChatMessage) list.getAdapter().getItem(0)).getContent());

		((EditText) room.findViewById(R.id.txt_edit)).setText("hello room");
		room.findViewById(R.id.btn_send).performClick();
		// The send button uses the room's own path. Bob's sync confirms the message reached the
		// server, and the list then holds both messages.
		waitFor(() -> syncRoom(bob, before).size() == 1);
		assertEquals("hello room", syncRoom(bob, before).get(0).getContent());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyRoomHistoryEndsTheLoadingTip() throws Exception {
		ChatActivity room = Robolectric.buildActivity(ChatActivity.class).setup().get();
		BuLoadingTip tip = (BuLoadingTip) room.findViewById(R.id.chat_frag_bu_load_tip);
		TextView text = (TextView) tip.findViewById(R.id.txt_tip);
		// nothing cached: the room shows the tip while it asks the server for its history
		waitFor(() -> "刷新中...".equals(text.getText().toString()));
		// The tip must hide even though the server returns no messages.
		waitFor(() -> !tip.isShowing());
		assertEquals(0, ((ListView) room.findViewById(R.id.interactive_listView)).getAdapter().getCount());
	}

	@Test
	public void emojiAndVoiceAreSent() throws Exception {
		long before = System.currentTimeMillis() - 1;
		EditText edit = new EditText(main.get());
		EmojiLayout emoji = new EmojiLayout(main.get(), null);
		emoji.setEditText(edit);
		// Clicking emoji item 0 puts its code into the edit box, and the appended " hi" makes the
		// text "[e1] hi", as asserted below.
		emoji.onItemClick(null, null, 0, 0);
		edit.append(" hi");
		send(0, null, edit.getText().toString(), "0");
		// Eight known bytes, compared byte for byte after the download.
		byte[] clip = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// Type 1 carries audio. Its content is the resource id that the download below turns into
		// a URL.
		ChatMessage voice = send(1, clip, "", "3");

		List<ChatMessage> synced = syncRoom(bob, before);
		assertEquals(2, synced.size());
		assertEquals("[e1] hi", synced.get(0).getContent());
		// Rendered through the emoji table, the text must hold exactly one image span, for [e1].
		Spanned shown = (Spanned) EmojiConversionHolder.getInstace().getExpressionString(main.get(), synced.get(0).getContent());
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(1, synced.get(1).getType());
		assertEquals("3", synced.get(1).getSpeech());
		assertEquals(voice.getContent(), synced.get(1).getContent());
		assertArrayEquals(clip, download(UrlHolder.getResoucresUrl(voice.getContent())));
	}

	@Test
	@Config(shadows = PushToTalkTest.ShadowPcmTrack.class)
	public void anotherUsersVoicePlaysAsRecorded() throws Exception {
		login(bob);
		// A 2 s, 440 Hz tone is sent as a voice message from Bob.
		send(1, tone(440, 2), "", "2");
		login(alice);
		ChatActivity room = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ListView list = (ListView) room.findViewById(R.id.interactive_listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		String rid = ((ChatMessage) list.getAdapter().getItem(0)).getContent();
		File clip = new FileCache().getFile(room, rid, FileCache.CacheDir.DIR_PTT);
		// The row's clip is fetched into the PTT cache without any click; the wait ends when the
		// file is as long as the server's copy.
		waitFor(() -> clip.length() == RadioChatRoutes.resources.get(rid).length);

		list.getAdapter().getView(0, null, list).findViewById(R.id.push_msg_image_ptt).performClick();
		// 2 * 16000 bytes is 2 s of 16-bit mono at 8 kHz: 16000 samples a second at 2 bytes each.
		waitFor(() -> PushToTalkTest.ShadowPcmTrack.pcm.size() >= 2 * 16000);
		// Five more rounds let the player write anything extra, which the exact length check would
		// then catch.
		idle(5);
		byte[] pcm = PushToTalkTest.ShadowPcmTrack.pcm.toByteArray();
		assertEquals(2 * 16000, pcm.length);
		// A 440 Hz tone rises through zero 880 times in 2 s.
		int rises = 0;
		// With little-endian 16-bit samples, pcm[i - 1] is the high byte of the previous sample
		// and pcm[i + 1] the high byte of the current one. A change from negative to non-negative
		// is one rising zero crossing, and i + 1 never passes the last byte because the length is
		// even.
		for (int i = 2; i < pcm.length; i += 2) {
			rises += pcm[i - 1] < 0 && pcm[i + 1] >= 0 ? 1 : 0;
		}
		// Passes if the count is within 9 of 880.
		assertTrue("rises: " + rises, Math.abs(rises - 880) < 10);
	}

	@Test
	public void readingAPrivateMessageClearsTheRedDot() throws Exception {
		sendPrivate(bob, alice, "hi Alice");
		// The incoming private message sets the app's new-message flag.
		waitFor(() -> app.getIsNewChatMsg());

		DialogFragment sessions = openSessions();
		ListView list = (ListView) sessions.getView().findViewById(R.id.interactive_listView);
		waitFor(() -> list.getAdapter().getCount() == 1 && redDot(list).getVisibility() == View.VISIBLE);
		// Opening the session list clears the flag, while the row's dot still shows a count of 1.
		assertFalse(app.getIsNewChatMsg());
		assertEquals("1", redDot(list).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Opening the row marks Alice's session with Bob as read on the server. Session keys are
		// the owner's uid, a slash, then the peer's uid.
		waitFor(() -> RadioChatRoutes.sessions.get(alice.uid + "/" + bob.uid).unread == 0);
		assertEquals(View.GONE, redDot(list).getVisibility());
		// The conversation is found by the tag it is shown under.
		DialogFragment conversation = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("mChatPrivateFragment");
		ListView messages = (ListView) conversation.getView().findViewById(R.id.interactive_listView);
		waitFor(() -> messages.getAdapter().getCount() == 1);
		assertEquals("hi Alice", ((ChatMessage) messages.getAdapter().getItem(0)).getContent());
		// After 80 more rounds, 8 s of looper time, the flag must still be down.
		idle(80);
		assertFalse(app.getIsNewChatMsg());
	}

	@Test
	public void sessionIsDeleted() throws Exception {
		sendPrivate(bob, alice, "hello");
		DialogFragment sessions = openSessions();
		ListView list = (ListView) sessions.getView().findViewById(R.id.interactive_listView);
		waitFor(() -> list.getAdapter().getCount() == 1);

		View row = list.getAdapter().getView(0, null, list);
		// The long click opens a popup menu whose first child deletes the session.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		waitFor(() -> !RadioChatRoutes.sessions.containsKey(alice.uid + "/" + bob.uid));
		// Only Alice's side of the session is removed; Bob's entry for Alice stays.
		assertTrue(RadioChatRoutes.sessions.containsKey(bob.uid + "/" + alice.uid));
		assertEquals(View.VISIBLE, sessions.getView().findViewById(R.id.no_mesg_info).getVisibility());
		// The session store on the device is emptied as well.
		assertTrue(new SQLiteChatSessionPersistence(app).getNewses().isEmpty());
	}

	/** seconds of a tone at hz in Ogg Speex, as AudioRecorder writes a recording (narrowband, 8 kHz, a frame a packet). */
	static byte[] tone(int hz, int seconds) throws Exception {
		// The Ogg writer writes to a file, so the tone goes to a temp file whose bytes are
		// returned.
		File file = File.createTempFile("tone", ".spx");
		// Mode 0 is narrowband: 8000 Hz, one channel, one frame per packet, and no VBR.
		OggSpeexWriter writer = new OggSpeexWriter(0, 8000, 1, 1, false);
		writer.open(file);
		writer.writeHeader("audiocodec");
		SpeexEncoder encoder = new SpeexEncoder();
		// Mode 0, quality 10, 8000 Hz, mono. A narrowband frame is 160 samples, which is 20 ms.
		encoder.init(0, 10, 8000, 1);
		short[] frame = new short[160];
		byte[] packet = new byte[160];
		for (int t = 0; t < 8000 * seconds; t++) {
			// An amplitude of 8000 keeps the sine well inside 16 bits; t % 160 places the sample
			// within the current frame.
			frame[t % 160] = (short) (8000 * Math.sin(2 * Math.PI * hz * t / 8000));
			// At the last sample of each frame, the frame is encoded and its packet written: 50
			// packets a second, 100 for 2 s.
			if (t % 160 == 159) {
				encoder.processData(frame, 0, 160);
				writer.writePacket(packet, 0, encoder.getProcessedData(packet, 0));
			}
		}
		writer.close();
		return Files.readAllBytes(file.toPath());
	}

	/** Logs u in as the login screen leaves it: the authority and the user's details. */
	public static void login(RadioBackend.User u) throws Exception {
		// Only the uid is set; the authority gets no token.
		Authority authority = new Authority();
		authority.setUid(u.uid);
		RadioApplication.setAuthority(authority);
		// The user info is built from JSON of the form {"detail": ...} holding the backend's
		// details for u.
		String json = new Gson().toJson(Collections.singletonMap("detail", RadioBackend.detail(u)));
		((RadioApplication) RuntimeEnvironment.getApplication()).setUserInfo(new UserInformation(new JSONObject(json)));
	}

	/** Sends a room message of the logged-in user's through MainActivity's queue, as the room does; the server's copy. */
	ChatMessage send(int type, byte[] audio, String text, String speech) throws Exception {
		final ChatMessage[] sent = new ChatMessage[1];
		// The success callback keeps the server's copy. A failure leaves it null, so waitFor fails
		// at its limit.
		ChatCacheSenderEntity entity = new ChatCacheSenderEntity(new ChatCacheMessageSendListener() {
			@Override
			public void sendChatMessageSuccess(ChatMessage tempMsg, ChatMessage sentChat) {
				sent[0] = sentChat;
			}

			@Override
			public void sendChatMessageFailed(ChatMessage tempMsg, int errorcode) {
			}
		}, Looper.getMainLooper(), RadioApplication.getAuthority().getUid(), ROOM, type, null, audio, text, "", speech);
		// Queued on MainActivity's sender runner, the path the room uses.
		main.get().getMessageSenderRunner().addCacheSender(entity);
		waitFor(() -> sent[0] != null);
		return sent[0];
	}

	List<ChatMessage> syncRoom(RadioBackend.User u, long after) {
		final List<ChatMessage> got = new ArrayList<ChatMessage>();
		// Set on both success and failure, so a failed sync returns an empty list rather than
		// waiting out the limit.
		final boolean[] done = new boolean[1];
		// The sync runs as u, with after as the time bound, and both callbacks end the wait.
		new ChatMessageSyncHandler(new ChatMessageSyncListener() {
			@Override
			public void syncChatMessageSuccess(int orient, ChatMessageResult messages) {
				got.addAll(messages.getChatMsgs());
				done[0] = true;
			}

			@Override
			public void syncChatMessageFailed(int orient, int errorcode) {
				done[0] = true;
			}
		}, Looper.getMainLooper()).sync(u.uid, ROOM, after, 1, 10);
		waitFor(() -> done[0]);
		return got;
	}

	void sendPrivate(RadioBackend.User from, RadioBackend.User to, String text) throws Exception {
		final boolean[] done = new boolean[1];
		// Sent in room R00000 with to's uid as the recipient. A failed send leaves done false, and
		// waitFor fails.
		new ChatMessagePrivateSendHandler(new ChatMessageSendListener() {
			@Override
			public void sendChatMessageSuccess(ChatMessage cm) {
				done[0] = true;
			}

			@Override
			public void sendChatMessageFailed(int errorcode) {
			}
		}, Looper.getMainLooper()).sendChartMessage(from.uid, "R00000", 0, null, null, text, to.uid, "0",
				RadioApplication.Version, RadioApplication.PTYPE_CHAT);
		waitFor(() -> done[0]);
	}

	byte[] download(String url) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final boolean[] done = new boolean[1];
		// Completion only sets the flag; the bytes land in out, which is read after the wait.
		new ResourceDownloadHandler(new ResourceDownloadListener() {
			@Override
			public void downloadResourceProgress(int progress) {
			}

			@Override
			public void downloadResourceCompleted(OutputStream os) {
				done[0] = true;
			}

			@Override
			public void downloadResourceFailed(int errorcode, OutputStream os) {
			}
		}, Looper.getMainLooper()).download(url, out);
		waitFor(() -> done[0]);
		return out.toByteArray();
	}

	/** The session list as the user centre and the room open it. */
	DialogFragment openSessions() {
		FragmentManager fm = main.get().getSupportFragmentManager();
		ChatCommonHelper.toSessionListChat(fm);
		// One idle round lets the fragment be added before it is looked up by tag.
		idle(1);
		DialogFragment sessions = (DialogFragment) fm.findFragmentByTag("mChatSessionListFragment");
		assertNotNull(sessions);
		return sessions;
	}

	static TextView redDot(ListView list) {
		// Renders row 0 afresh on each call, so the dot matches the adapter's current data.
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chat_red_point);
	}

	/** Runs the main looper while the background threads talk to the server, until done (at most 15 s). */
	static void waitFor(BooleanSupplier done) {
		// At most 150 rounds, 15 s of looper time. The condition is checked again after the loop,
		// so a timeout fails the test.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			idle(1);
		}
		assertTrue(done.getAsBoolean());
	}

	static void idle(int times) {
		for (int i = 0; i < times; i++) {
			// Moves the paused main looper's clock on by 100 ms and runs the tasks that fall due;
			// the 50 ms sleep gives server threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Rethrown unchecked so that callers need not declare InterruptedException.
				throw new RuntimeException(e);
			}
		}
	}
}
