/*
 * Stand-in for the account part of the radio program's back end (AuthHost, here /Auth, and RadioHost, here /Radio),
 * which can't be had: registration with verification codes, the password reset, the user's information and its
 * update, the portrait, advice and the app version. Accounts are RadioBackend's users; the other data is the plain
 * fields below, in memory: what is posted is stored there and every answer is read from there. Bodies are what the
 * com.drarazo.protocol.auth, .user and .platform handlers parse; a failure carries its code in the errorcode header.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.reflect.TypeToken;

public final class RadioUserRoutes {

	/** The error codes of com.drarazo.protocol.ErrorCode that these routes send. */
	public static final int PARAM_ERROR = 2002;
	public static final int USER_EXISTED_ERROR = 2008;
	public static final int VERIFICATION_CODE_UNVALIDATE = 2021;
	public static final int PHONE_UNVERIRICATED = 2032;

	/** The verification code the server made last for each phone (it would go out by SMS). */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** The phones whose code has been checked and that may register. */
	public static final Set<String> verified = ConcurrentHashMap.newKeySet();
	/** The advice received, each {uid, content, t}. */
	public static final List<Map<String, Object>> advices = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The app version /platform/version sends (the keys of AppInformation: code, name, protocol, uri, desc). */
	public static final Map<String, Object> version = new ConcurrentHashMap<String, Object>();

	private static final SecureRandom random = new SecureRandom();

	private RadioUserRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		String a = RadioBackend.AUTH;
		StubServer.route("GET", a + "/auth/check", q -> text(RadioBackend.users.containsKey(value(q)) ? "1" : "0"));
		StubServer.route("GET", a + "/auth/verificate/code", RadioUserRoutes::newCode);
		StubServer.route("GET", a + "/auth/verificate", RadioUserRoutes::verificate);
		StubServer.route("POST", a + "/auth/registe", RadioUserRoutes::registe);
		StubServer.route("POST", a + "/auth/password", RadioUserRoutes::password);
		StubServer.route("PUT", a + "/user/information", RadioUserRoutes::update);
		StubServer.route("POST", a + "/user/portrait", RadioUserRoutes::portrait);
		StubServer.route("POST", RadioBackend.RADIO + "/platform/advice", RadioUserRoutes::advice);
		StubServer.route("GET", RadioBackend.RADIO + "/platform/version", q -> version.isEmpty()
				? StubServer.Response.error(200, RadioChatRoutes.UNEXISTED_ERROR) : RadioChatRoutes.json(version));
	}

	/** ?value=phone -> "0" once a new six-digit code is kept for the phone; "1" with the error code otherwise. */
	static StubServer.Response newCode(StubServer.Request q) {
		String phone = value(q);
		if (phone == null || phone.isEmpty()) {
			return failure(PARAM_ERROR);
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return text("0");
	}

	/** ?value=phone&code -> "0" when the code is the phone's, which may then register; "1" otherwise. */
	static StubServer.Response verificate(StubServer.Request q) {
		String phone = value(q);
		String code = phone == null ? null : codes.get(phone);
		if (code == null || !code.equals(q.query.get("code"))) {
			return failure(VERIFICATION_CODE_UNVALIDATE);
		}
		verified.add(phone);
		return text("0");
	}

	/** {phone, password, nick} of a verified phone -> {uid, token, expired} of the new account. */
	static StubServer.Response registe(StubServer.Request q) {
		Map<String, String> body = RadioBackend.GSON.fromJson(q.text(), new TypeToken<HashMap<String, String>>() {
		}.getType());
		String phone = body.get("phone");
		if (RadioBackend.users.containsKey(phone)) {
			return StubServer.Response.error(200, USER_EXISTED_ERROR);
		}
		if (!verified.remove(phone)) {
			return StubServer.Response.error(200, PHONE_UNVERIRICATED);
		}
		codes.remove(phone);
		RadioBackend.User u = RadioBackend.addUser(phone, body.get("password"), body.get("nick"));
		u.token = UUID.randomUUID().toString();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("uid", u.uid);
		answer.put("token", u.token);
		answer.put("expired", System.currentTimeMillis() + RadioBackend.EXPIRY);
		return RadioChatRoutes.json(answer);
	}

	/**
	 * ?value&type + {helper, pwd}: type 0 resets the password of the phone value with its verification code as
	 * helper, type 1 changes that of the uid value with the old password as helper. "0", or "1" with the error code.
	 */
	static StubServer.Response password(StubServer.Request q) {
		Map<String, String> body = RadioBackend.GSON.fromJson(q.text(), new TypeToken<HashMap<String, String>>() {
		}.getType());
		boolean byCode = "0".equals(q.query.get("type"));
		RadioBackend.User u = byCode ? RadioBackend.users.get(value(q)) : RadioBackend.userByUid(value(q));
		if (u == null) {
			return failure(RadioBackend.USER_UNEXISTED_ERROR);
		}
		String helper = body.get("helper");
		if (byCode ? !helper.equals(codes.get(u.phone)) : !helper.equals(u.password)) {
			return failure(byCode ? VERIFICATION_CODE_UNVALIDATE : RadioBackend.USER_PASSWORD_ERROR);
		}
		if (byCode) {
			codes.remove(u.phone);
		}
		u.password = body.get("pwd");
		return text("0");
	}

	/** ?uid&type&value: type 2 the name, 3 the label, 7 the gender. "0", or "1" with the error code. */
	static StubServer.Response update(StubServer.Request q) {
		RadioBackend.User u = RadioBackend.userByUid(q.query.get("uid"));
		String value = value(q);
		if (u == null) {
			return failure(RadioBackend.USER_UNEXISTED_ERROR);
		}
		switch (q.query.get("type")) {
			case "2":
				u.name = value;
				break;
			case "3":
				u.label = value;
				break;
			case "7":
				u.gender = Integer.parseInt(value);
				break;
			default:
				return failure(PARAM_ERROR);
		}
		return text("0");
	}

	/** ?uid + the picture as the multipart part -> the id of the stored picture, now the user's portrait. */
	static StubServer.Response portrait(StubServer.Request q) {
		RadioBackend.User u = RadioBackend.userByUid(q.query.get("uid"));
		byte[] data = RadioChatRoutes.part(q);
		if (u == null || data == null || data.length == 0) {
			return StubServer.Response.error(400, u == null ? RadioBackend.USER_UNEXISTED_ERROR : PARAM_ERROR);
		}
		u.portrait = RadioChatRoutes.store(data, null);
		return text(u.portrait);
	}

	/** ?uid&content -> the id of the stored advice. */
	static StubServer.Response advice(StubServer.Request q) {
		String content = q.query.get("content");
		if (content == null || content.trim().isEmpty()) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("uid", q.query.get("uid"));
		a.put("content", content);
		a.put("t", System.currentTimeMillis());
		advices.add(a);
		return text(String.valueOf(advices.size()));
	}

	static String value(StubServer.Request q) {
		return q.query.get("value");
	}

	/** The "1" body with which the auth handlers read a refusal, and its error code in the header. */
	static StubServer.Response failure(int errorCode) {
		StubServer.Response r = text("1");
		r.headers.put(StubServer.ERROR_HEADER, String.valueOf(errorCode));
		return r;
	}

	static StubServer.Response text(String s) {
		return StubServer.Response.bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}
}
