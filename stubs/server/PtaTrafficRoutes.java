/*
 * Stand-in for the traffic program's back end, its traffic map part (which can't be had): under SERVICE_HOST (/pta)
 * the traffic messages (sync by place and time, the report a user sends with its voice clip and photo, praise), the
 * resources uploaded (kept in Fm1041Routes.resources, which GET /resource/{id} serves), the address of a place, the shift
 * between GPS and map coordinates, the positions users upload and the navigations they start; under the ArcGIS
 * route service (/arcgis) route planning. Its data is the plain fields below, in memory: what is posted is stored
 * there and every answer is read from there. Bodies are the JSON the com.drarazo.pta.Protocol handlers parse; a
 * failure is a 200 with the error code in the errorcode header (and "1" where the handler reads a number).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PtaTrafficRoutes {

	public static final String PTA = PtaBackend.PTA;
	public static final String SOE = "/arcgis/rest/services/henan_SOE/MapServer/exts/DynamicPathNavigationSOE";

	/** The error codes of com.drarazo.pta.Protocol.ErrorCode that these routes send. */
	public static final int PARAM_ERROR = 2002;
	public static final int UNEXISTED_ERROR = 2015;
	public static final int EXISTED_ERROR = 2017;

	/** The traffic messages by id, each with the keys of pta.Protocol.Message.TrafficMessage (sender, road: objects). */
	public static final Map<String, Map<String, Object>> messages = new ConcurrentHashMap<String, Map<String, Object>>();
	/** The uids that praised each message, by message id. */
	public static final Map<String, Set<String>> praises = new ConcurrentHashMap<String, Set<String>>();
	/** Named places (name, x, y in map coordinates): the address of a point is the name of the nearest. */
	public static final List<Map<String, Object>> places = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The positions (x, y, t) each user uploaded, by uid. */
	public static final Map<String, List<Map<String, Object>>> tracks = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** The navigations started, by id: the route posted (roads, distance, timer). */
	public static final Map<String, JsonObject> navigations = new ConcurrentHashMap<String, JsonObject>();
	/** Seconds a message lives when its sender gives no time (0). */
	public static volatile long lifetime = 3600;
	/** Map coordinates are GPS ones plus this shift (degrees). */
	public static volatile double shiftX;
	public static volatile double shiftY;
	/** The speed (m/s) a planned route is driven at. */
	public static volatile double routeSpeed = 10;

	private PtaTrafficRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		StubServer.route("GET", PTA + "/user/([^/]+)/traffics", PtaTrafficRoutes::traffics);
		StubServer.route("POST", PTA + "(?:/v2)?/user/([^/]+)/traffic", PtaTrafficRoutes::report);
		StubServer.route("POST", PTA + "/message/([^/]+)/praise", PtaTrafficRoutes::praise);
		StubServer.route("POST", PTA + "/resource/([^/]+)", PtaTrafficRoutes::upload);
		StubServer.route("GET", PTA + "/location/address", PtaTrafficRoutes::address);
		StubServer.route("GET", PTA + "/location/offset", PtaTrafficRoutes::offset);
		StubServer.route("POST", PTA + "/navigation/([^/]+)/position", PtaTrafficRoutes::position);
		StubServer.route("POST", PTA + "/navigation/([^/]+)/navigate", PtaTrafficRoutes::navigate);
		StubServer.route("GET", PTA + "/navigation/route/([^/]+)", PtaTrafficRoutes::route);
		StubServer.route("PUT", PTA + "/navigation/([^/]+)/navigated/([^/]+)", PtaTrafficRoutes::navigated);
		StubServer.route("GET", SOE + "/getOptimalPathAccoLonLat", PtaTrafficRoutes::plan);
	}

	/**
	 * A message as a user reports it (the server's time; expired: its seconds to live, 0 for lifetime); road: null
	 * or {id, name, length, speed, direction, points: [{x, y}]}.
	 */
	public static Map<String, Object> addMessage(String uid, int type, int level, int orient, String text, double x,
			double y, long expired, Map<String, Object> road) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("messageId", "m" + PtaBackend.ids.incrementAndGet());
		m.put("type", type);
		m.put("level", level);
		m.put("orient", orient);
		m.put("text", text);
		m.put("image", "");
		m.put("audio", "");
		m.put("x", x);
		m.put("y", y);
		m.put("t", System.currentTimeMillis());
		m.put("expired", expired > 0 ? expired : lifetime);
		m.put("sender", sender(uid));
		m.put("road", road);
		messages.put((String) m.get("messageId"), m);
		return m;
	}

	/** A named place (map coordinates). */
	public static void addPlace(String name, double x, double y) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("name", name);
		p.put("x", x);
		p.put("y", y);
		places.add(p);
	}

	/** The account as others see it: pta.Protocol.User.UserBrief's keys. */
	static Map<String, Object> sender(String uid) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uid", uid);
		PtaBackend.Account a = PtaBackend.accounts.get(uid);
		if (a != null) {
			s.put("name", a.name);
			s.put("portrait", a.image);
			s.put("label", a.label);
			s.put("gender", a.gender);
			s.put("level", a.level);
			s.put("type", a.type);
		}
		return s;
	}

	/**
	 * ?x&y&t&scale: the messages within scale metres of x, y that are newer than t and still alive, the oldest
	 * first.
	 */
	static StubServer.Response traffics(StubServer.Request r) {
		double x = num(r, "x"), y = num(r, "y"), scale = num(r, "scale");
		long since = (long) num(r, "t"), now = System.currentTimeMillis();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : messages.values()) {
			long t = ((Number) m.get("t")).longValue();
			boolean alive = now - t <= ((Number) m.get("expired")).longValue() * 1000;
			if (t > since && alive && metres(x, y, (Double) m.get("x"), (Double) m.get("y")) <= scale) {
				found.add(m);
			}
		}
		found.sort((a, b) -> Long.compare(((Number) a.get("t")).longValue(), ((Number) b.get("t")).longValue()));
		return PtaBackend.json(found);
	}

	/**
	 * ?type&level&orient&text&x&y&expired[&alpha] with the multipart audio and image parts: the message stored, as
	 * the sync sends it; a part with bytes is kept as a resource, whose id the message's audio or image is.
	 */
	static StubServer.Response report(StubServer.Request r) {
		String text = r.query.get("text");
		if (text == null || r.query.get("x") == null || r.query.get("y") == null) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		List<byte[]> parts = Fm1041Routes.parts(r);
		String audio = resource(parts, 0), image = resource(parts, 1);
		Map<String, Object> m = addMessage(r.groups[0], (int) num(r, "type"), (int) num(r, "level"),
				(int) num(r, "orient"), text, num(r, "x"), num(r, "y"), (long) num(r, "expired"), null);
		m.put("audio", audio);
		m.put("image", image);
		return PtaBackend.json(m);
	}

	/** The i-th part kept as a resource: its new id; "" for a missing or empty part. */
	static String resource(List<byte[]> parts, int i) {
		if (parts.size() <= i || parts.get(i).length == 0) {
			return "";
		}
		String id = "r" + PtaBackend.ids.incrementAndGet();
		Fm1041Routes.resources.put(id, parts.get(i));
		return id;
	}

	/** ?type&water with the multipart data part: kept as the resource rid ("undefined": a new id); its id. */
	static StubServer.Response upload(StubServer.Request r) {
		List<byte[]> parts = Fm1041Routes.parts(r);
		if (parts.isEmpty() || parts.get(0).length == 0) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		String id = "undefined".equals(r.groups[0]) ? "r" + PtaBackend.ids.incrementAndGet() : r.groups[0];
		Fm1041Routes.resources.put(id, parts.get(0));
		return PtaBackend.text(id);
	}

	/** ?uid: "0"; a message praised by the user before, or none, is refused. */
	static StubServer.Response praise(StubServer.Request r) {
		String id = r.groups[0];
		if (!messages.containsKey(id)) {
			return refused(UNEXISTED_ERROR);
		}
		Set<String> by = praises.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
		return by.add(r.query.get("uid")) ? PtaBackend.text("0") : refused(EXISTED_ERROR);
	}

	/** ?x&y&offset (0: map coordinates, 1: GPS): the name of the nearest place; none held, an error. */
	static StubServer.Response address(StubServer.Request r) {
		boolean gps = "1".equals(r.query.get("offset"));
		double x = num(r, "x") + (gps ? shiftX : 0), y = num(r, "y") + (gps ? shiftY : 0);
		Map<String, Object> nearest = null;
		double best = Double.MAX_VALUE;
		for (Map<String, Object> p : places) {
			double d = metres(x, y, (Double) p.get("x"), (Double) p.get("y"));
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		return nearest == null ? StubServer.Response.error(200, UNEXISTED_ERROR) : PtaBackend.text((String) nearest.get("name"));
	}

	/** ?x&y&offset (1: GPS to map, -1: map to GPS): {x, y}. */
	static StubServer.Response offset(StubServer.Request r) {
		int direction = (int) num(r, "offset");
		if (direction != 1 && direction != -1) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("x", num(r, "x") + direction * shiftX);
		p.put("y", num(r, "y") + direction * shiftY);
		return PtaBackend.json(p);
	}

	/** [{x, y, t}]: kept in the user's track; the last of them back. */
	static StubServer.Response position(StubServer.Request r) {
		JsonArray posted = JsonParser.parseString(r.text()).getAsJsonArray();
		if (posted.size() == 0) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		List<Map<String, Object>> track = tracks.computeIfAbsent(r.groups[0], k -> new CopyOnWriteArrayList<Map<String, Object>>());
		Map<String, Object> p = null;
		for (JsonElement e : posted) {
			JsonObject o = e.getAsJsonObject();
			p = new LinkedHashMap<String, Object>();
			p.put("x", o.get("x").getAsDouble());
			p.put("y", o.get("y").getAsDouble());
			p.put("t", o.get("t").getAsLong());
			track.add(p);
		}
		return PtaBackend.json(p);
	}

	/** {roads, distance, timer}: kept as a navigation; its id back. */
	static StubServer.Response navigate(StubServer.Request r) {
		JsonObject route = JsonParser.parseString(r.text()).getAsJsonObject();
		String id = "n" + PtaBackend.ids.incrementAndGet();
		navigations.put(id, route);
		return PtaBackend.text(id);
	}

	/** A navigation's route: {distance, timer, paths}. */
	static StubServer.Response route(StubServer.Request r) {
		JsonObject route = navigations.get(r.groups[0]);
		if (route == null) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		JsonObject answer = new JsonObject();
		answer.add("distance", route.get("distance"));
		answer.add("timer", route.get("timer"));
		answer.add("paths", route.get("roads"));
		return StubServer.Response.json(answer.toString());
	}

	/** Ends a navigation: "0". */
	static StubServer.Response navigated(StubServer.Request r) {
		return navigations.remove(r.groups[1]) != null ? PtaBackend.text("0") : refused(UNEXISTED_ERROR);
	}

	/**
	 * ?lon1&lat1&lon2&lat2: {distance (m), timer (s), paths}. The stand-in holds no road network: the way is the
	 * straight one from start to end, one road, driven at routeSpeed.
	 */
	static StubServer.Response plan(StubServer.Request r) {
		double x1 = num(r, "lon1"), y1 = num(r, "lat1"), x2 = num(r, "lon2"), y2 = num(r, "lat2");
		double length = metres(x1, y1, x2, y2);
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		for (double[] xy : new double[][] { { x1, y1 }, { x2, y2 } }) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("x", xy[0]);
			p.put("y", xy[1]);
			points.add(p);
		}
		Map<String, Object> road = new LinkedHashMap<String, Object>();
		road.put("id", String.format(Locale.US, "%.6f,%.6f-%.6f,%.6f", x1, y1, x2, y2));
		road.put("name", "");
		road.put("length", (int) length);
		road.put("speed", routeSpeed);
		road.put("direction", 1);
		road.put("points", points);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("distance", length);
		answer.put("timer", length / routeSpeed);
		answer.put("paths", Collections.singletonList(road));
		return PtaBackend.json(answer);
	}

	/** A refusal the handlers that read a number from the body understand: "1", the code in the header. */
	static StubServer.Response refused(int errorCode) {
		StubServer.Response response = StubServer.Response.bytes("1".getBytes(StandardCharsets.UTF_8), "text/plain");
		response.headers.put(StubServer.ERROR_HEADER, String.valueOf(errorCode));
		return response;
	}

	static double num(StubServer.Request r, String name) {
		String v = r.query.get(name);
		return v == null ? 0 : Double.parseDouble(v);
	}

	/** Metres between two lon/lat points along the earth. */
	static double metres(double x1, double y1, double x2, double y2) {
		double dLat = Math.toRadians(y2 - y1), dLng = Math.toRadians(x2 - x1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
