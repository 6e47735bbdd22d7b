/*
 * Checks the local cache rules of the station's holders directly, without the server or any
 * screen. Each test saves objects built by the small factories at the end, then reads them back
 * through the holder's queries. Together they pin down ordering, which saves replace and which
 * upsert, what counts as the latest row or time, and which fields survive a round trip.
 */
package com.drarazo.fm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.fm1041.protocol.Action.FM1041ActionShufty;
import com.drarazo.fm1041.protocol.Gift.FM1041Prize;
import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecord;
import com.drarazo.fm1041.protocol.Program.FM1041DiscJockey;
import com.drarazo.fm1041.protocol.Program.FM1041Program;
import com.drarazo.fm1041.protocol.Program.FM1041Subject;
import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.pta.Protocol.User.UserBrief;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache rules of the station's tables: what a bulk save replaces, what an upsert keys on, which row counts as
 * the latest, and what a row keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class FM1041HoldersTest {

	@Test
	public void actionsAreKeptBySortAndSmallSavesUpsert() {
		// queryAll orders by sort, highest first: a2 (3), a3 (2), a1 (1); getLaster is the head of
		// that order.
		FM1041ActionHolder.saveAll(Arrays.asList(action("a1", 1), action("a2", 3), action("a3", 2)));
		assertEquals(Arrays.asList("a2", "a3", "a1"), ids(FM1041ActionHolder.queryAll()));
		assertEquals("a2", FM1041ActionHolder.getLaster().getActionId());

		// two or fewer are upserted by id and the rest stay
		FM1041Action changed = action("a1", 9);
		changed.setTitle("moved up");
		changed.setAllowShufty(true);
		// a1 moves to the top with sort 9 and a4 with sort 0 goes last; a2 and a3 stay from the
		// first save.
		FM1041ActionHolder.saveAll(Arrays.asList(changed, action("a4", 0)));
		assertEquals(Arrays.asList("a1", "a2", "a3", "a4"), ids(FM1041ActionHolder.queryAll()));
		FM1041Action stored = FM1041ActionHolder.getLaster();
		assertEquals("moved up", stored.getTitle());
		// The new title is stored but allowShufty comes back false, so that flag is not kept in
		// the row.
		assertFalse(stored.isAllowShufty());

		// more than two replace the table
		FM1041ActionHolder.saveAll(Arrays.asList(action("b1", 1), action("b2", 2), action("b3", 3)));
		assertEquals(Arrays.asList("b3", "b2", "b1"), ids(FM1041ActionHolder.queryAll()));
		FM1041ActionHolder.saveAll(new ArrayList<FM1041Action>());
		// An empty list leaves the three b rows in place rather than clearing the table.
		assertEquals(3, FM1041ActionHolder.queryAll().size());
	}

	@Test
	public void newsAreReplacedAndTheNewestTimeIsKept() {
		assertNull(FM1041NewsHolder.getLaster());
		// On an empty table getLaster is null and getLasteTime is 0.
		assertEquals(0, FM1041NewsHolder.getLasteTime());
		FM1041NewsHolder.saveAll(Arrays.asList(news("n1", 100), news("n2", 300)));
		FM1041NewsHolder.saveAll(Arrays.asList(news("n3", 200)));
		List<FM1041News> all = FM1041NewsHolder.queryAll();
		// News saveAll replaces the table even for one item: only n3 is left, and its t of 200
		// becomes the latest though n2 had 300.
		assertEquals(1, all.size());
		assertEquals(200, FM1041NewsHolder.getLasteTime());

		FM1041News counted = news("n3", 200);
		counted.setCommentCount(4);
		// saveOrUpdate keys on newsId: n3 is updated with its count and n4 is added, leaving two
		// rows with n4 (t 500) the latest.
		FM1041NewsHolder.saveOrUpdate(counted);
		FM1041NewsHolder.saveOrUpdate(news("n4", 500));
		assertEquals(4, FM1041NewsHolder.query("n3").getCommentCount());
		assertEquals("n4", FM1041NewsHolder.getLaster().getNewsId());
		assertEquals(2, FM1041NewsHolder.queryAll().size());
	}

	@Test
	public void programsKeepServerOrderSubjectAndPresenters() {
		Calendar c = Calendar.getInstance();
		// Minutes since midnight; p2 begins at now and p1 ends a minute earlier, with Math.max
		// keeping that end at 0 or more at midnight.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		FM1041Program before = program("p1", 0, Math.max(0, now - 1));
		FM1041Program onAir = program("p2", now, now);
		FM1041Subject subject = new FM1041Subject();
		subject.setSubjectId("s1");
		subject.setName("Roads in the rain");
		subject.setT(42);
		onAir.setActiveSubject(subject);
		FM1041DiscJockey dj = new FM1041DiscJockey();
		dj.setId("d1");
		dj.setName("Host");
		dj.setUid("u-host");
		onAir.setDJs(Arrays.asList(dj));
		// Saved in the order p2, p1, which queryAll gives back unchanged.
		FM1041SubjectHolder.saveAll(Arrays.asList(onAir, before));

		assertEquals(Arrays.asList("p2", "p1"), programIds(FM1041SubjectHolder.queryAll()));
		FM1041Program current = FM1041SubjectHolder.getCurrentProgram();
		assertEquals("p2", current.getProgramId());
		assertEquals("s1", current.getActiveSubject().getSubjectId());
		assertEquals("Roads in the rain", current.getActiveSubject().getName());
		// The subject's id and name are kept, but its t of 42 reads back as 0.
		assertEquals(0, current.getActiveSubject().getT());
		assertEquals("u-host", FM1041SubjectHolder.query("p2").getDJs().get(0).getUid());
		// A program saved without presenters reads back with an empty list, not null.
		assertEquals(0, FM1041SubjectHolder.query("p1").getDJs().size());
	}

	@Test
	public void prizeRecordsBelongToTheirUser() {
		FM1041PrizeRecordHolder.saveAll(Arrays.asList(record("w1", "u1", 10), record("w2", "u1", 30), record("w3", "u2", 20)));
		// Records are filed under their user's uid: u1 has two with latest t 30, u2 one at 20, and
		// an unknown uid gives 0.
		assertEquals(2, FM1041PrizeRecordHolder.queryAll("u1").size());
		assertEquals(30, FM1041PrizeRecordHolder.getLasteTime("u1"));
		assertEquals(20, FM1041PrizeRecordHolder.getLasteTime("u2"));
		assertEquals(0, FM1041PrizeRecordHolder.getLasteTime("u3"));
	}

	@Test
	public void shuftyKeepsItsPicturesAndAuthor() {
		FM1041ActionShufty shufty = new FM1041ActionShufty();
		shufty.setShuftyId("f1");
		shufty.setActionId("a1");
		shufty.setContent("at the bridge");
		shufty.setImages(Arrays.asList("r1.jpg", "r2.jpg"));
		UserBrief observer = new UserBrief();
		observer.setUid("u1");
		observer.setName("Driver");
		shufty.setObserver(observer);
		shufty.setT(77);
		FM1041ActionShuftyHolder.saveOrUpdate(shufty);
		shufty.setPraiseCount(2);
		// A second save with the same shuftyId updates the row, so the praise count is 2 and only
		// one row exists.
		FM1041ActionShuftyHolder.saveOrUpdate(shufty);

		FM1041ActionShufty stored = FM1041ActionShuftyHolder.query("f1");
		// The image list and the observer's name survive the round trip.
		assertEquals(Arrays.asList("r1.jpg", "r2.jpg"), stored.getImages());
		assertEquals("Driver", stored.getObserver().getName());
		assertEquals(2, stored.getPraiseCount());
		assertEquals(1, FM1041ActionShuftyHolder.queryAll(0, 10, 0).size());
	}

	private static FM1041Action action(String id, double sort) {
		FM1041Action a = new FM1041Action();
		a.setActionId(id);
		a.setTitle(id);
		a.setIntro("");
		a.setSort(sort);
		return a;
	}

	private static FM1041News news(String id, long t) {
		FM1041News n = new FM1041News();
		n.setNewsId(id);
		n.setTitle(id);
		n.setT(t);
		return n;
	}

	private static FM1041Program program(String id, int begin, int end) {
		FM1041Program p = new FM1041Program();
		p.setProgramId(id);
		p.setName(id);
		p.setBegin(begin);
		// The third argument is passed to setInterval; every program starts with an empty active
		// subject.
		p.setInterval(end);
		p.setActiveSubject(new FM1041Subject());
		return p;
	}

	private static FM1041PrizeRecord record(String id, String uid, long t) {
		FM1041PrizeRecord r = new FM1041PrizeRecord();
		r.setId(id);
		r.setT(t);
		UserBrief user = new UserBrief();
		user.setUid(uid);
		r.setUser(user);
		r.setPrize(new FM1041Prize());
		return r;
	}

	private static List<String> ids(List<FM1041Action> actions) {
		List<String> ids = new ArrayList<String>();
		for (FM1041Action a : actions) {
			ids.add(a.getActionId());
		}
		return ids;
	}

	private static List<String> programIds(List<FM1041Program> programs) {
		List<String> ids = new ArrayList<String>();
		for (FM1041Program p : programs) {
			ids.add(p.getProgramId());
		}
		return ids;
	}
}
