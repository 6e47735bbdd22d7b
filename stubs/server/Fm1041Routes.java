/*
 * Stand-in for the radio station's part of the traffic program's back end (the calls of com.drarazo.fm1041.protocol
 * and the programme chat of com.drarazo.pta.Protocol.Message, under SERVICE_HOST /pta), which can't be had. Its data
 * is the plain lists below, in memory: every answer is read from them and what is posted is stored in them. The news
 * items themselves are PtaBackend.news. Lists are sent as the handlers page them: "orient" 1 asks for items newer than
 * the cursor, 0 for older ones (a cursor of 0: the newest); the newest come first, news flashes and the chat's history
 * oldest first. A failure carries its error code in the errorcode header, with an empty body, or with "1" where the
 * handler reads a 0/1 result; the upload handlers read only the status, so theirs is a 404.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Fm1041Routes {

	static final String PTA = PtaBackend.PTA;

	/** The error codes of com.drarazo.pta.Protocol.ErrorCode that these routes send. */
	public static final int UNREGISTER_ERROR = 2011;
	public static final int USER_UNEXISTED_ERROR = 2012;
	public static final int UNEXISTED_ERROR = 2015;

	/** Events: actionId, title, thumb, intro, begin, end, address, applyUrl, applyBegin, applyEnd, status, actionUrl, t, sort, allowShufty. */
	public static final List<Map<String, Object>> actions = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Photos posted to events: shuftyId, actionId, observer, content, images (ids joined by ';'), praiseCount, t. */
	public static final List<Map<String, Object>> shufties = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Comments on PtaBackend.news: commentId, newsId, comment, observer, praiseCount, t. */
	public static final List<Map<String, Object>> comments = new CopyOnWriteArrayList<Map<String, Object>>();
	/** News flashes: content, t. */
	public static final List<Map<String, Object>> flashes = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The prizes a shake can win: id, name, thumb, desc, and count, the number left. */
	public static final List<Map<String, Object>> prizes = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Prizes won: id, uid, t, source, code, desc, user, prize (id, name, thumb). */
	public static final List<Map<String, Object>> records = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Programmes: programId, name, begin and interval (minutes of the day it starts and ends), image, desc, djs. */
	public static final List<Map<String, Object>> programs = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Subjects of the programmes: subjectId, programId, name, desc, status, t; a programme's newest is its active one. */
	public static final List<Map<String, Object>> subjects = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Chat messages of the subjects: messageId, subjectId, senderId, sender, type (0 text, 1 voice, 2 picture), content, t. */
	public static final List<Map<String, Object>> messages = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Uploaded pictures and voice clips by resource id. */
	public static final Map<String, byte[]> resources = new ConcurrentHashMap<String, byte[]>();

	static final AtomicLong ids = new AtomicLong();
	private static long lastT;

	private Fm1041Routes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		StubServer.route("GET", PTA + "/actions/sorted", r -> json(page(actions, "sort", r)));
		StubServer.route("GET", PTA + "/action/([^/]+)", r -> {
			Map<String, Object> a = find(actions, "actionId", r.groups[0]);
			return a == null ? StubServer.Response.error(200, UNEXISTED_ERROR) : json(a);
		});
		StubServer.route("GET", PTA + "/action/([^/]+)/shufties", r -> json(page(of(shufties, "actionId", r.groups[0]), "t", r)));
		StubServer.route("POST", PTA + "/action/([^/]+)/shufty", Fm1041Routes::postShufty);
		StubServer.route("PUT", PTA + "/action/shufty/([^/]+)/praise", r -> praise(shufties, "shuftyId", r.groups[0]));
		StubServer.route("GET", PTA + "/news/flashs", r -> json(page(flashes, "t", Double.parseDouble(r.query.get("t")), true, flashes.size(), true)));
		StubServer.route("GET", PTA + "/news/([^/]+)/comments", r -> json(page(of(comments, "newsId", r.groups[0]), "t", r)));
		StubServer.route("POST", PTA + "/news/([^/]+)/comment", Fm1041Routes::postComment);
		StubServer.route("PUT", PTA + "/news/comment/([^/]+)", r -> praise(comments, "commentId", r.groups[0]));
		StubServer.route("GET", PTA + "/user/([^/]+)/prizes", r -> json(page(of(records, "uid", r.groups[0]), "t", r)));
		StubServer.route("POST", PTA + "/lottery", Fm1041Routes::lottery);
		StubServer.route("GET", PTA + "/programs", r -> json(programs()));
		StubServer.route("GET", PTA + "/program/([^/]+)/discjockeys", r -> {
			Map<String, Object> p = find(programs, "programId", r.groups[0]);
			return p == null ? StubServer.Response.error(200, UNEXISTED_ERROR) : json(p.get("djs"));
		});
		StubServer.route("GET", PTA + "/program/([^/]+)/subjects", r -> json(page(of(subjects, "programId", r.groups[0]), "t", r)));
		// the chat's history (orient 0) comes oldest first, as the screen lists it; newer messages newest first
		StubServer.route("GET", PTA + "/program/subject/([^/]+)/messages", r -> {
			boolean newer = "1".equals(r.query.get("orient"));
			return json(page(of(messages, "subjectId", r.groups[0]), "t", Double.parseDouble(r.query.get("t")), newer,
					Integer.parseInt(r.query.get("max")), !newer));
		});
		StubServer.route("POST", PTA + "/program/subject/([^/]+)/message", Fm1041Routes::postMessage);
		StubServer.route("GET", PTA + "/resource/([^/]+)", r -> {
			byte[] data = resources.get(r.groups[0]);
			return data == null ? new StubServer.Response(404, new byte[0], "text/plain") : StubServer.Response.bytes(data, "application/octet-stream");
		});
	}

	/** An event; sort, the paging key, is its publishing time. */
	public static Map<String, Object> addAction(String title, String thumb, String intro, int status, boolean allowShufty) {
		long t = now();
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("actionId", "a" + ids.incrementAndGet());
		a.put("title", title);
		a.put("thumb", thumb);
		a.put("intro", intro);
		a.put("begin", t);
		a.put("end", t + 86400000L);
		a.put("address", "");
		a.put("applyUrl", "");
		a.put("applyBegin", t);
		a.put("applyEnd", t + 86400000L);
		a.put("status", status);
		a.put("actionUrl", "");
		a.put("t", t);
		a.put("sort", (double) t);
		a.put("allowShufty", allowShufty);
		actions.add(a);
		return a;
	}

	/** A programme on air from begin to end (minutes of the day) with its presenters (id, name, uid). */
	public static Map<String, Object> addProgram(String name, int begin, int end, String... djIdNameUid) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("programId", "pr" + ids.incrementAndGet());
		p.put("name", name);
		p.put("begin", begin);
		p.put("interval", end);
		p.put("image", "");
		p.put("desc", "");
		List<Map<String, Object>> djs = new ArrayList<Map<String, Object>>();
		for (int i = 0; i + 2 < djIdNameUid.length; i += 3) {
			Map<String, Object> dj = new LinkedHashMap<String, Object>();
			dj.put("id", djIdNameUid[i]);
			dj.put("name", djIdNameUid[i + 1]);
			dj.put("gender", 0);
			dj.put("portrait", "");
			dj.put("url", "");
			dj.put("uid", djIdNameUid[i + 2]);
			dj.put("type", djs.size());
			djs.add(dj);
		}
		p.put("djs", djs);
		programs.add(p);
		return p;
	}

	/** A subject of a programme, open for discussion; it becomes the programme's active one. */
	public static Map<String, Object> addSubject(String programId, String name, String desc) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("subjectId", "s" + ids.incrementAndGet());
		s.put("programId", programId);
		s.put("name", name);
		s.put("desc", desc);
		s.put("status", 1);
		s.put("t", now());
		subjects.add(s);
		return s;
	}

	/** count pieces of a prize to be won by shaking. */
	public static Map<String, Object> addPrize(String name, String desc, int count) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", "g" + ids.incrementAndGet());
		p.put("name", name);
		p.put("thumb", "");
		p.put("desc", desc);
		p.put("count", count);
		prizes.add(p);
		return p;
	}

	static StubServer.Response postShufty(StubServer.Request r) {
		Map<String, Object> action = find(actions, "actionId", r.groups[0]);
		Map<String, Object> observer = brief(r.query.get("uid"));
		if (action == null || observer == null) {
			return StubServer.Response.error(404, action == null ? UNEXISTED_ERROR : USER_UNEXISTED_ERROR);
		}
		StringBuilder images = new StringBuilder();
		for (byte[] image : parts(r)) {
			if (image.length > 0) {
				String id = "r" + ids.incrementAndGet() + ".jpg";
				resources.put(id, image);
				images.append(images.length() == 0 ? "" : ";").append(id);
			}
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("shuftyId", "f" + ids.incrementAndGet());
		s.put("actionId", r.groups[0]);
		s.put("observer", observer);
		s.put("content", r.query.containsKey("content") ? r.query.get("content") : "");
		s.put("images", images.toString());
		s.put("praiseCount", 0);
		s.put("t", now());
		shufties.add(s);
		return text((String) s.get("shuftyId"));
	}

	static StubServer.Response postComment(StubServer.Request r) {
		Map<String, Object> news = find(PtaBackend.news, "newsId", r.groups[0]);
		Map<String, Object> observer = brief(r.query.get("uid"));
		if (news == null || observer == null) {
			return StubServer.Response.error(200, news == null ? UNEXISTED_ERROR : USER_UNEXISTED_ERROR);
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("commentId", "c" + ids.incrementAndGet());
		c.put("newsId", r.groups[0]);
		c.put("comment", r.query.containsKey("content") ? r.query.get("content") : "");
		c.put("observer", observer);
		c.put("praiseCount", 0);
		c.put("t", now());
		comments.add(c);
		news.put("commentCount", ((Number) news.get("commentCount")).intValue() + 1);
		return text((String) c.get("commentId"));
	}

	/**
	 * A shake by a registered user (one with a phone or an e-mail) wins the first prize left: "0", and the won prize
	 * is in the user's records. A guest gets UNREGISTER_ERROR, and nothing left gets UNEXISTED_ERROR, both with "1".
	 */
	static synchronized StubServer.Response lottery(StubServer.Request r) {
		PtaBackend.Account a = PtaBackend.accounts.get(String.valueOf(r.query.get("uid")));
		if (a == null || (a.phone.isEmpty() && a.email.isEmpty())) {
			return failed(UNREGISTER_ERROR);
		}
		for (Map<String, Object> p : prizes) {
			int left = ((Number) p.get("count")).intValue();
			if (left > 0) {
				p.put("count", left - 1);
				Map<String, Object> prize = new LinkedHashMap<String, Object>();
				prize.put("id", p.get("id"));
				prize.put("name", p.get("name"));
				prize.put("thumb", p.get("thumb"));
				Map<String, Object> onAir = onAir();
				Map<String, Object> w = new LinkedHashMap<String, Object>();
				w.put("id", "w" + ids.incrementAndGet());
				w.put("uid", a.uid);
				w.put("t", now());
				w.put("source", onAir == null ? "" : onAir.get("name"));
				w.put("code", String.format("%06d", ids.incrementAndGet() % 1000000));
				w.put("desc", p.get("desc"));
				w.put("user", brief(a.uid));
				w.put("prize", prize);
				records.add(w);
				return text("0");
			}
		}
		return failed(UNEXISTED_ERROR);
	}

	static StubServer.Response postMessage(StubServer.Request r) {
		Map<String, Object> subject = find(subjects, "subjectId", r.groups[0]);
		String uid = r.query.get("uid");
		Map<String, Object> sender = brief(uid);
		if (subject == null || sender == null) {
			return StubServer.Response.error(404, subject == null ? UNEXISTED_ERROR : USER_UNEXISTED_ERROR);
		}
		int type = Integer.parseInt(r.query.get("type"));
		String content = r.query.containsKey("content") ? r.query.get("content") : "";
		if (type != 0) {
			List<byte[]> data = parts(r);
			int dot = content.lastIndexOf('.');
			String id = "r" + ids.incrementAndGet() + (dot < 0 ? "" : content.substring(dot));
			resources.put(id, data.isEmpty() ? new byte[0] : data.get(0));
			content = id;
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("messageId", "m" + ids.incrementAndGet());
		m.put("subjectId", r.groups[0]);
		m.put("senderId", uid);
		m.put("sender", sender);
		m.put("type", type);
		m.put("content", content);
		m.put("t", now());
		messages.add(m);
		return json(m);
	}

	/** The programmes, each with its active subject (its newest) and presenters. */
	static List<Map<String, Object>> programs() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : programs) {
			Map<String, Object> q = new LinkedHashMap<String, Object>(p);
			Map<String, Object> active = null;
			for (Map<String, Object> s : of(subjects, "programId", (String) p.get("programId"))) {
				if (active == null || number(s, "t") > number(active, "t")) {
					active = s;
				}
			}
			q.put("activeSubject", active);
			list.add(q);
		}
		return list;
	}

	/** The programme on air now, or null. */
	static Map<String, Object> onAir() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		int minute = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
		for (Map<String, Object> p : programs) {
			if (number(p, "begin") <= minute && number(p, "interval") >= minute) {
				return p;
			}
		}
		return null;
	}

	/** A page as the request asks for it (t or sort, orient, max or count), newest first. */
	static List<Map<String, Object>> page(List<Map<String, Object>> items, String key, StubServer.Request r) {
		String max = r.query.containsKey("max") ? r.query.get("max") : r.query.get("count");
		return page(items, key, Double.parseDouble(r.query.get(key)), "1".equals(r.query.get("orient")),
				Integer.parseInt(max), false);
	}

	/**
	 * Up to max items past the cursor: if newer, those above it, otherwise those below (all for 0); the newest of
	 * them, newest first, or oldest first if ascending.
	 */
	static List<Map<String, Object>> page(List<Map<String, Object>> items, final String key, double cursor, boolean newer,
			int max, boolean ascending) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			double v = number(m, key);
			if (newer ? v > cursor : (cursor == 0 || v < cursor)) {
				found.add(m);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(number(b, key), number(a, key));
			}
		});
		found = new ArrayList<Map<String, Object>>(found.subList(0, Math.min(max, found.size())));
		if (ascending) {
			Collections.reverse(found);
		}
		return found;
	}

	static StubServer.Response praise(List<Map<String, Object>> items, String key, String id) {
		Map<String, Object> m = find(items, key, id);
		if (m == null) {
			return failed(UNEXISTED_ERROR);
		}
		m.put("praiseCount", ((Number) m.get("praiseCount")).intValue() + 1);
		return text("0");
	}

	/** The brief of an account as the other users see it, or null for an unknown uid. */
	static Map<String, Object> brief(String uid) {
		PtaBackend.Account a = uid == null ? null : PtaBackend.accounts.get(uid);
		if (a == null) {
			return null;
		}
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("uid", a.uid);
		b.put("name", a.name);
		b.put("portrait", a.image);
		b.put("gender", a.gender);
		b.put("level", a.level);
		b.put("type", a.type);
		return b;
	}

	/** The bodies of the parts of a multipart/form-data request, in order. */
	static List<byte[]> parts(StubServer.Request r) {
		List<byte[]> list = new ArrayList<byte[]>();
		String type = r.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return list;
		}
		String delimiter = "--" + type.substring(b + "boundary=".length()).trim();
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		int at = body.indexOf(delimiter);
		while (at >= 0) {
			int next = body.indexOf(delimiter, at + delimiter.length());
			int head = body.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			int end = body.lastIndexOf("\r\n", next);
			end = end < head + 4 ? next : end;
			byte[] part = new byte[end - head - 4];
			System.arraycopy(r.body, head + 4, part, 0, part.length);
			list.add(part);
			at = next;
		}
		return list;
	}

	static List<Map<String, Object>> of(List<Map<String, Object>> items, String key, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			if (value != null && value.equals(m.get(key))) {
				found.add(m);
			}
		}
		return found;
	}

	static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
		List<Map<String, Object>> found = of(items, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	static double number(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).doubleValue();
	}

	/** The clock in ms, never the same twice, so each item has its own place in the paging. */
	static synchronized long now() {
		lastT = Math.max(System.currentTimeMillis(), lastT + 1);
		return lastT;
	}

	static StubServer.Response failed(int errorCode) {
		StubServer.Response r = text("1");
		r.headers.put(StubServer.ERROR_HEADER, String.valueOf(errorCode));
		return r;
	}

	static StubServer.Response json(Object o) {
		return PtaBackend.json(o);
	}

	static StubServer.Response text(String s) {
		return PtaBackend.text(s);
	}
}
