package com.drarazo.fm.subject;

import static com.drarazo.fm.FmTests.await;
import static com.drarazo.fm.FmTests.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelor.pta.lib.widget.BuRefreshListView;
import com.drarazo.fm.FmTests;
import com.drarazo.fm.db.FM1041SubjectHolder;
import com.drarazo.pta.R;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Fm1041Routes;
import server.PtaBackend;

/**
 * A programme's chat: opened from the programme list on its active subject, it shows what was said, with the
 * presenter's messages apart, and a message sent from it is stored and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectInteractiveTest {

	String uid;

	@Before
	public void setUp() throws Exception {
		uid = FmTests.start();
	}

	@Test
	public void messageSentInTheChatIsListed() throws Exception {
		PtaBackend.Account host = PtaBackend.connect();
		host.name = "Host";
		Map<String, Object> program = Fm1041Routes.addProgram("Morning drive", 0, 24 * 60 - 1, "d1", "Host", host.uid);
		Map<String, Object> subject = Fm1041Routes.addSubject((String) program.get("programId"), "Rain", "Driving in the rain");
		Map<String, Object> hello = new LinkedHashMap<String, Object>();
		hello.put("messageId", "m-hello");
		hello.put("subjectId", subject.get("subjectId"));
		hello.put("senderId", host.uid);
		Map<String, Object> sender = new LinkedHashMap<String, Object>();
		sender.put("uid", host.uid);
		sender.put("name", host.name);
		hello.put("sender", sender);
		hello.put("type", 0);
		hello.put("content", "Tell us about your way in");
		hello.put("t", System.currentTimeMillis() - 1000);
		Fm1041Routes.messages.add(hello);

		Activity programs = Robolectric.buildActivity(Subject.class).setup().get();
		ListView list = (ListView) programs.findViewById(R.id.common_listView);
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Rain", ((TextView) row.findViewById(R.id.fm_program_subject_des)).getText().toString());
		assertEquals("Host  ", ((TextView) row.findViewById(R.id.fm_program_host_name)).getText().toString());
		// the list is stored (a second after it came) before the chat opens, which reads the presenters from it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(host.uid, FM1041SubjectHolder.query((String) program.get("programId")).getDJs().get(0).getUid());
		list.performItemClick(row, 1, 1);

		Intent open = awaitStarted(programs);
		assertEquals(subject.get("subjectId"), open.getStringExtra("subject_id"));
		Activity chat = Robolectric.buildActivity(SubjectInteractive.class, open).setup().get();
		assertEquals("Driving in the rain", ((TextView) chat.findViewById(R.id.subject_des)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.interactive_listView);
		ListView djMessages = (ListView) chat.findViewById(R.id.dj_listView);
		await(() -> messages.getAdapter().getCount() == 2 && djMessages.getAdapter().getCount() == 2);

		View bar = chat.findViewById(R.id.bottom_bar);
		((EditText) bar.findViewById(R.id.txt_edit)).setText("Slow traffic on the ring road");
		bar.findViewById(R.id.btn_send).performClick();
		await(() -> messages.getAdapter().getCount() == 3);
		Map<String, Object> sent = Fm1041Routes.messages.get(1);
		assertEquals("Slow traffic on the ring road", sent.get("content"));
		assertEquals(uid, sent.get("senderId"));
		View mine = messages.getAdapter().getView(2, null, messages);
		assertEquals("Slow traffic on the ring road", ((TextView) mine.findViewById(R.id.fm_comment_content)).getText().toString());
		assertEquals(2, djMessages.getAdapter().getCount());
	}

	@Test
	public void pullingThePriorSubjectsHidesTheRefreshHeaderWhenTheyAreLoaded() throws Exception {
		Map<String, Object> program = Fm1041Routes.addProgram("Morning drive", 0, 24 * 60 - 1, "d1", "Host", "u-host");
		String programId = (String) program.get("programId");
		Fm1041Routes.addSubject(programId, "Fog", "Driving in the fog");
		Map<String, Object> active = Fm1041Routes.addSubject(programId, "Rain", "Driving in the rain");
		Intent open = new Intent().putExtra("program_name", "Morning drive").putExtra("program_id", programId)
				.putExtra("subject_id", (String) active.get("subjectId")).putExtra("subject_name", "Rain")
				.putExtra("subject_time", (Long) active.get("t")).putExtra("showOlds", true);
		Activity chat = Robolectric.buildActivity(SubjectInteractive.class, open).setup().get();
		ViewGroup actions = (ViewGroup) chat.findViewById(R.id.actionbar_actions);
		actions.getChildAt(actions.getChildCount() - 1).performClick();
		Activity olds = Robolectric.buildActivity(PriorPeriodSubjects.class, awaitStarted(chat)).setup().get();
		BuRefreshListView list = (BuRefreshListView) olds.findViewById(R.id.common_listView);
		await(() -> list.getAdapter().getCount() == 2);

		// an older subject appears on the server and the user pulls the list down for it
		Map<String, Object> snow = Fm1041Routes.addSubject(programId, "Snow", "Driving in the snow");
		snow.put("t", 1000L);
		list.autoRefresh();
		TextView info = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_refresh_info);
		assertEquals(olds.getString(R.string.list_refreshing), info.getText().toString());
		await(() -> list.getAdapter().getCount() == 3);
		assertTrue(info.getText().toString(), info.getText().toString().startsWith(olds.getString(R.string.list_update_time)));
		// the header is pushed back above the list
		assertTrue(((View) info.getParent()).getPaddingTop() < 0);
	}
}
