/*
 * Stand-in for the traffic program's back end (com.drarazo.pta.Protocol.HttpProtocol's SERVICE_HOST, here /pta),
 * which can't be had. Its data is the plain fields below, in memory: every answer is read from there and what is
 * posted is stored there. Bodies are the JSON the com.drarazo.pta.Protocol and com.drarazo.fm1041.protocol handlers
 * parse; a failure is an empty 200 with the error code in the errorcode header, as the handlers read it. It also
 * serves the plain help page the About screen opens (app_help_html5_url, here /help/index.html).
 */
package server;

import com.google.gson.Gson;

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

public final class PtaBackend {

	public static final String PTA = "/pta";

	/** The error codes of com.drarazo.pta.Protocol.ErrorCode that this back end sends. */
	public static final int USER_UNEXISTED_ERROR = 2012;
	public static final int UNEXISTED_ERROR = 2015;

	/** An account; one that /auth/connect made has its uid and nothing else. */
	public static final class Account {
		public String uid;
		public String name = "";
		public String image = "";
		public String label = "";
		public String phone = "";
		public String email = "";
		public String carId = "";
		public int gender;
		public int level;
		public int score;
		public int type;
		/** The password; "" for an account without one (a temporary or third-party one). */
		public String password = "";
		/** The third-party accounts bound to it: type, uid, token, expired, ext1, ext2. */
		public final List<Map<String, Object>> thirds = new CopyOnWriteArrayList<Map<String, Object>>();
	}

	/** Accounts by uid. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The car catalogue /platform/cars sends: id, brand, type (the model), image, oil. */
	public static final List<Map<String, Object>> cars = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The fuel grades /platform/oils sends: id, type, sn, name. */
	public static final List<Map<String, Object>> oils = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The kinds of place /poi/kinds sends: id, name, desc. */
	public static final List<Map<String, Object>> poiKinds = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The station's news /news sends: newsId, title, image, brief, newsUrl, t, source, commentCount. */
	public static final List<Map<String, Object>> news = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The newest version of the app /platform/version sends (code, name, uri, protocol, desc); null: none. */
	public static volatile Map<String, Object> version;

	static final Gson GSON = new Gson();
	static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000);

	private PtaBackend() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		StubServer.route("GET", PTA + "/auth/connect", r -> text(connect().uid));
		StubServer.route("GET", PTA + "/platform/time", r -> text(String.valueOf(System.currentTimeMillis())));
		StubServer.route("GET", PTA + "/platform/version", PtaBackend::version);
		StubServer.route("GET", PTA + "/platform/cars", r -> json(cars));
		StubServer.route("GET", PTA + "/platform/oils", r -> json(oils));
		StubServer.route("GET", PTA + "/poi/kinds", r -> json(poiKinds));
		StubServer.route("GET", PTA + "/news", PtaBackend::news);
		StubServer.route("GET", PTA + "/user/([^/]+)/information", PtaBackend::information);
		StubServer.route("GET", "/help/index\\.html", r -> RadioLiveRoutes.html("帮助", ""));
	}

	/** A new account that has only a uid. */
	public static Account connect() {
		Account a = new Account();
		a.uid = "p" + ids.incrementAndGet();
		accounts.put(a.uid, a);
		return a;
	}

	/** A news item as the station publishes it. */
	public static Map<String, Object> addNews(String title, String image, String brief, long t) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("newsId", "n" + ids.incrementAndGet());
		n.put("title", title);
		n.put("image", image);
		n.put("brief", brief);
		n.put("newsUrl", "");
		n.put("t", t);
		n.put("source", "");
		n.put("commentCount", 0);
		news.add(n);
		return n;
	}

	static StubServer.Response version(StubServer.Request r) {
		Map<String, Object> v = version;
		return v == null ? StubServer.Response.error(200, UNEXISTED_ERROR) : json(v);
	}

	/**
	 * ?t&orient&max: up to max items, the newest first; orient 1 those newer than t, 0 those older (t 0: the
	 * newest).
	 */
	static StubServer.Response news(StubServer.Request r) {
		long t = Long.parseLong(r.query.get("t"));
		boolean newer = "1".equals(r.query.get("orient"));
		int max = Integer.parseInt(r.query.get("max"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : news) {
			long nt = ((Number) n.get("t")).longValue();
			if (newer ? nt > t : (t == 0 || nt < t)) {
				found.add(n);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(((Number) b.get("t")).longValue(), ((Number) a.get("t")).longValue());
			}
		});
		return json(found.subList(0, Math.min(max, found.size())));
	}

	/** /user/{uid}/information -> {detail: the keys of pta.Protocol.User.UserDetail, accounts: []}. */
	static StubServer.Response information(StubServer.Request r) {
		Account a = accounts.get(r.groups[0]);
		if (a == null) {
			return StubServer.Response.error(200, USER_UNEXISTED_ERROR);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("uid", a.uid);
		d.put("name", a.name);
		d.put("image", a.image);
		d.put("label", a.label);
		d.put("phone", a.phone);
		d.put("email", a.email);
		d.put("carId", a.carId);
		d.put("gender", a.gender);
		d.put("level", a.level);
		d.put("score", a.score);
		d.put("type", a.type);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("detail", d);
		answer.put("accounts", a.thirds);
		return json(answer);
	}

	static StubServer.Response json(Object o) {
		return StubServer.Response.json(GSON.toJson(o));
	}

	static StubServer.Response text(String s) {
		return StubServer.Response.bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}
}
