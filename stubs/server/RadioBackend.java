/*
 * Stand-in for the radio program's two back ends, which can't be had: com.drarazo.protocol.HttpProtocol's AuthHost
 * (here /Auth) and RadioHost (here /Radio). Its data is the plain fields below, in memory: what is posted is stored
 * there and every answer is read from there. Bodies are the JSON the com.drarazo.protocol / com.drarazo.fm.protocol
 * handlers parse; a failure is an empty 200 with the error code in the errorcode header, as the handlers read it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class RadioBackend {

	public static final String AUTH = "/Auth";
	public static final String RADIO = "/Radio";

	/** The error codes of com.drarazo.protocol.ErrorCode that this back end sends. */
	public static final int USER_PASSWORD_ERROR = 2010;
	public static final int USER_UNEXISTED_ERROR = 2012;

	/** An account: what registration stores and login checks; the other fields are the user's detail. */
	public static final class User {
		public String uid;
		public String phone;
		public String password;
		public String name = "";
		public String label = "";
		public String portrait = "";
		public int gender;
		public int level;
		public int type;
		/** The token of the last login. */
		public String token;
	}

	/** Accounts by phone. */
	public static final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** The uids /auth/connect handed to clients that have no account. */
	public static final List<String> tempUids = new CopyOnWriteArrayList<String>();
	/** The programme list /programs sends, each with the keys of fm.protocol.program.Program (djs: UserBrief keys). */
	public static final List<Map<String, Object>> programs = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The ads /platform/ads sends, each with the fields of fm.protocol.ads.AdInfo. */
	public static final List<Map<String, Object>> ads = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The live stream addresses /program/radioinfo sends: "voice" and "video". */
	public static final Map<String, String> radioInfo = new ConcurrentHashMap<String, String>();

	static final long EXPIRY = 30L * 24 * 3600 * 1000;
	public static final Gson GSON = new Gson();
	static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000);

	private RadioBackend() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		StubServer.route("GET", AUTH + "/auth/connect", r -> text(newUid("t")));
		StubServer.route("POST", AUTH + "/auth/login", RadioBackend::login);
		StubServer.route("GET", AUTH + "/user/information", RadioBackend::information);
		StubServer.route("GET", RADIO + "/platform/time", r -> text(String.valueOf(System.currentTimeMillis())));
		StubServer.route("GET", RADIO + "/programs", r -> StubServer.Response.json(GSON.toJson(programs)));
		StubServer.route("GET", RADIO + "/platform/ads", r -> StubServer.Response.json(GSON.toJson(ads)));
		StubServer.route("GET", RADIO + "/program/radioinfo", r -> StubServer.Response.json(GSON.toJson(radioInfo)));
	}

	/** A new account with a fresh uid, stored under its phone. */
	public static User addUser(String phone, String password, String name) {
		User u = new User();
		u.uid = "u" + ids.incrementAndGet();
		u.phone = phone;
		u.password = password;
		u.name = name;
		users.put(phone, u);
		return u;
	}

	public static User userByUid(String uid) {
		for (User u : users.values()) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	static String newUid(String prefix) {
		String uid = prefix + ids.incrementAndGet();
		if (prefix.equals("t")) {
			tempUids.add(uid);
		}
		return uid;
	}

	/** {login, password} -> {uid, token, expired}. */
	static StubServer.Response login(StubServer.Request r) {
		Map<String, String> body = GSON.fromJson(r.text(), new TypeToken<HashMap<String, String>>() {
		}.getType());
		User u = body == null ? null : users.get(String.valueOf(body.get("login")));
		if (u == null) {
			return StubServer.Response.error(200, USER_UNEXISTED_ERROR);
		}
		if (!u.password.equals(body.get("password"))) {
			return StubServer.Response.error(200, USER_PASSWORD_ERROR);
		}
		u.token = UUID.randomUUID().toString();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("uid", u.uid);
		answer.put("token", u.token);
		answer.put("expired", System.currentTimeMillis() + EXPIRY);
		return StubServer.Response.json(GSON.toJson(answer));
	}

	/** ?uid= -> {detail: UserDetail's keys, accounts: []}. */
	static StubServer.Response information(StubServer.Request r) {
		User u = userByUid(r.query.get("uid"));
		if (u == null) {
			return StubServer.Response.error(200, USER_UNEXISTED_ERROR);
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("detail", detail(u));
		answer.put("accounts", new ArrayList<Object>());
		return StubServer.Response.json(GSON.toJson(answer));
	}

	/** The user's detail, with the keys of protocol.user.UserDetail. */
	public static Map<String, Object> detail(User u) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("uid", u.uid);
		d.put("name", u.name);
		d.put("phone", u.phone);
		d.put("label", u.label);
		d.put("portrait", u.portrait);
		d.put("gender", u.gender);
		d.put("level", u.level);
		d.put("type", u.type);
		return d;
	}

	static StubServer.Response text(String s) {
		return StubServer.Response.bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}
}
