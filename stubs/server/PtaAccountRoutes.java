/*
 * Stand-in for the account part of the traffic program's back end (SERVICE_HOST, here /pta), which can't be had:
 * sign-in, sign-up with verification codes, the existence checks, the password reset and change, binding a
 * third-party account, and the update of the user's information, portrait and phone number. Accounts are
 * PtaBackend's (its GET /user/{uid}/information sends them); the codes are the plain fields below, in memory. Bodies
 * are what the com.drarazo.pta.Protocol.Auth and .User handlers send and parse; a failure carries its code in the
 * errorcode header, with "1" where the handler reads a number and an empty body where it reads JSON.
 */
package server;

import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PtaAccountRoutes {

	/** The error codes of com.drarazo.pta.Protocol.ErrorCode that these routes send. */
	public static final int PARAM_ERROR = 2002;
	public static final int USER_EXISTED_ERROR = 2008;
	public static final int USER_PASSWORD_ERROR = 2010;
	public static final int VERIFICATION_CODE_UNVALIDATE = 2021;
	public static final int PHONE_UNVERIRICATED = 2032;

	/** The verification code the server made last for each phone or e-mail (it would go out by SMS or mail). */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** The phones and e-mails whose code has been checked, which may then register or be bound. */
	public static final Set<String> verified = ConcurrentHashMap.newKeySet();

	static final long EXPIRY = 30L * 24 * 3600 * 1000;
	private static final SecureRandom random = new SecureRandom();

	private PtaAccountRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		String p = PtaBackend.PTA;
		StubServer.route("GET", p + "/auth/check", r -> PtaBackend.text(find(r.query.get("value")) != null ? "1" : "0"));
		StubServer.route("GET", p + "/auth/verificate/([^/]+)/(\\d+)/code", PtaAccountRoutes::newCode);
		StubServer.route("GET", p + "/auth/verificate/([^/]+)/([^/]+)", PtaAccountRoutes::verificate);
		StubServer.route("POST", p + "/auth/login", PtaAccountRoutes::login);
		StubServer.route("POST", p + "/auth/registe", PtaAccountRoutes::registe);
		StubServer.route("POST", p + "/auth/([^/]+)/password/(\\d+)", PtaAccountRoutes::password);
		StubServer.route("POST", p + "/auth/third", PtaAccountRoutes::third);
		StubServer.route("PUT", p + "/user/([^/]+)/information", PtaAccountRoutes::update);
		StubServer.route("POST", p + "/user/([^/]+)/portrait", PtaAccountRoutes::portrait);
		StubServer.route("POST", p + "/user/([^/]+)/phone", PtaAccountRoutes::phone);
	}

	/** The account whose phone or e-mail is value, or null. */
	public static PtaBackend.Account find(String value) {
		for (PtaBackend.Account a : PtaBackend.accounts.values()) {
			if (value != null && !value.isEmpty() && (value.equals(a.phone) || value.equals(a.email))) {
				return a;
			}
		}
		return null;
	}

	/** /auth/verificate/{phone or e-mail}/{type}/code: "0" once a new six-digit code is kept for it. */
	static StubServer.Response newCode(StubServer.Request r) {
		codes.put(r.groups[0], String.format("%06d", random.nextInt(1000000)));
		return PtaBackend.text("0");
	}

	/** /auth/verificate/{phone or e-mail}/{code}?type: "0" when the code is the one kept for it. */
	static StubServer.Response verificate(StubServer.Request r) {
		if (!r.groups[1].equals(codes.get(r.groups[0]))) {
			return PtaTrafficRoutes.refused(VERIFICATION_CODE_UNVALIDATE);
		}
		verified.add(r.groups[0]);
		return PtaBackend.text("0");
	}

	/** {login: phone or e-mail, password} -> the account's {uid, token, expired}. */
	static StubServer.Response login(StubServer.Request r) {
		Map<String, String> body = body(r);
		PtaBackend.Account a = find(body.get("login"));
		if (a == null) {
			return StubServer.Response.error(200, PtaBackend.USER_UNEXISTED_ERROR);
		}
		if (a.password.isEmpty() || !a.password.equals(body.get("password"))) {
			return StubServer.Response.error(200, USER_PASSWORD_ERROR);
		}
		return authority(a.uid);
	}

	/**
	 * {uid, phone, password, nick, email} of a verified phone -> {uid, token, expired}: the account of uid when it
	 * has no phone yet (one /auth/connect made), else a new one.
	 */
	static StubServer.Response registe(StubServer.Request r) {
		Map<String, String> body = body(r);
		String phone = body.get("phone");
		String email = body.get("email") == null ? "" : body.get("email");
		if (find(phone) != null || find(email) != null) {
			return StubServer.Response.error(200, USER_EXISTED_ERROR);
		}
		if (!verified.remove(phone)) {
			return StubServer.Response.error(200, PHONE_UNVERIRICATED);
		}
		codes.remove(phone);
		PtaBackend.Account a = PtaBackend.accounts.get(String.valueOf(body.get("uid")));
		if (a == null || !a.phone.isEmpty()) {
			a = PtaBackend.connect();
		}
		a.phone = phone;
		a.email = email;
		a.password = body.get("password");
		a.name = body.get("nick") == null ? "" : body.get("nick");
		return authority(a.uid);
	}

	/**
	 * /auth/{value}/password/{type} + {helper, pwd}: type 1 sets the password of the phone or e-mail value with its
	 * verification code as helper, type 2 that of the uid value with the old password as helper. "0" or "1".
	 */
	static StubServer.Response password(StubServer.Request r) {
		Map<String, String> body = body(r);
		boolean byCode = "1".equals(r.groups[1]);
		PtaBackend.Account a = byCode ? find(r.groups[0]) : PtaBackend.accounts.get(r.groups[0]);
		if (a == null) {
			return PtaTrafficRoutes.refused(PtaBackend.USER_UNEXISTED_ERROR);
		}
		String helper = body.get("helper");
		if (byCode ? helper == null || !helper.equals(codes.get(r.groups[0])) : !a.password.equals(helper)) {
			return PtaTrafficRoutes.refused(byCode ? VERIFICATION_CODE_UNVALIDATE : USER_PASSWORD_ERROR);
		}
		if (byCode) {
			codes.remove(r.groups[0]);
		}
		a.password = body.get("pwd");
		return PtaBackend.text("0");
	}

	/**
	 * ?uid&type + {uid (the third-party one), token, expired, ext1, ext2} -> {uid, token, expired} of the account the
	 * third-party one is bound to: the one it was bound to before, else that of uid, else a new one.
	 */
	static StubServer.Response third(StubServer.Request r) {
		Map<String, String> body = body(r);
		String type = r.query.get("type");
		PtaBackend.Account owner = null;
		for (PtaBackend.Account a : PtaBackend.accounts.values()) {
			for (Map<String, Object> t : a.thirds) {
				if (type.equals(t.get("type").toString()) && String.valueOf(body.get("uid")).equals(t.get("uid"))) {
					owner = a;
					a.thirds.remove(t);
				}
			}
		}
		if (owner == null) {
			owner = PtaBackend.accounts.get(String.valueOf(r.query.get("uid")));
		}
		if (owner == null) {
			owner = PtaBackend.connect();
		}
		Map<String, Object> t = new LinkedHashMap<String, Object>(body);
		t.put("type", Integer.parseInt(type));
		owner.thirds.add(t);
		return authority(owner.uid);
	}

	/** ?type&value: 1 the phone, 2 the name, 3 the label, 5 the car, 6 the e-mail, 7 the gender. "0" or "1". */
	static StubServer.Response update(StubServer.Request r) {
		PtaBackend.Account a = PtaBackend.accounts.get(r.groups[0]);
		String value = r.query.get("value");
		if (a == null) {
			return PtaTrafficRoutes.refused(PtaBackend.USER_UNEXISTED_ERROR);
		}
		switch (String.valueOf(r.query.get("type"))) {
			case "1":
				a.phone = value;
				break;
			case "2":
				a.name = value;
				break;
			case "3":
				a.label = value;
				break;
			case "5":
				a.carId = value;
				break;
			case "6":
				a.email = value;
				break;
			case "7":
				a.gender = Integer.parseInt(value);
				break;
			default:
				return PtaTrafficRoutes.refused(PARAM_ERROR);
		}
		return PtaBackend.text("0");
	}

	/** The picture as the multipart part -> the id of the stored resource, now the user's portrait. */
	static StubServer.Response portrait(StubServer.Request r) {
		PtaBackend.Account a = PtaBackend.accounts.get(r.groups[0]);
		String id = PtaTrafficRoutes.resource(Fm1041Routes.parts(r), 0);
		if (a == null || id.isEmpty()) {
			return StubServer.Response.error(400, a == null ? PtaBackend.USER_UNEXISTED_ERROR : PARAM_ERROR);
		}
		a.image = id;
		return PtaBackend.text(id);
	}

	/**
	 * {login: a verified phone, password} -> "0" once the phone is the account's; an account with a password must
	 * give it, one without gets this one.
	 */
	static StubServer.Response phone(StubServer.Request r) {
		Map<String, String> body = body(r);
		PtaBackend.Account a = PtaBackend.accounts.get(r.groups[0]);
		String phone = body.get("login");
		PtaBackend.Account holder = find(phone);
		if (a == null) {
			return StubServer.Response.error(200, PtaBackend.USER_UNEXISTED_ERROR);
		}
		if (holder != null && holder != a) {
			return StubServer.Response.error(200, USER_EXISTED_ERROR);
		}
		if (!a.password.isEmpty() && !a.password.equals(body.get("password"))) {
			return StubServer.Response.error(200, USER_PASSWORD_ERROR);
		}
		if (!verified.remove(phone)) {
			return StubServer.Response.error(200, PHONE_UNVERIRICATED);
		}
		a.phone = phone;
		if (a.password.isEmpty()) {
			a.password = body.get("password");
		}
		return PtaBackend.text("0");
	}

	static Map<String, String> body(StubServer.Request r) {
		Map<String, String> m = PtaBackend.GSON.fromJson(r.text(), new TypeToken<HashMap<String, String>>() {
		}.getType());
		return m == null ? new HashMap<String, String>() : m;
	}

	/** {uid, token, expired}: a new token for the account, valid for EXPIRY. */
	static StubServer.Response authority(String uid) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("uid", uid);
		answer.put("token", UUID.randomUUID().toString());
		answer.put("expired", System.currentTimeMillis() + EXPIRY);
		return PtaBackend.json(answer);
	}
}
