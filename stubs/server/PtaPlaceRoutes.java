/*
 * Stand-in for the traffic program's back end, its places part (which can't be had): under SERVICE_HOST (/pta) the
 * search of places by name and kind or around a point, each user's favourite places, the places users mark (with a
 * photo), the oil prices of gas stations and what users report of them, the advice users send, and the package of
 * the newest version that the update screen downloads (the version itself is PtaBackend's). Its data is the plain
 * fields below, in memory: what is posted is stored there and every answer is read from there. Bodies are what the
 * com.drarazo.pta.Protocol.POI and .Platform handlers parse; a failure is an empty 200 with the error code in the
 * errorcode header where the handler reads that header, else a 400 carrying it too (the handler reports the status).
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PtaPlaceRoutes {

	public static final String PTA = PtaBackend.PTA;

	/** The error codes of com.drarazo.pta.Protocol.ErrorCode that these routes send. */
	public static final int PARAM_ERROR = 2002;
	public static final int UNEXISTED_ERROR = 2015;

	/** The places by pid, each with the keys of pta.Protocol.POI.POIInformation (x, y: map coordinates). */
	public static final Map<String, Map<String, Object>> places = new ConcurrentHashMap<String, Map<String, Object>>();
	/** The pids each user keeps as favourites, by uid, in the order added. */
	public static final Map<String, Set<String>> favorites = new ConcurrentHashMap<String, Set<String>>();
	/** The oil prices of each gas station (iid, oil, price, special), by pid. */
	public static final Map<String, List<Map<String, Object>>> oilPrices = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	/** The last report of each gas station (pid, belong, audio, image, t, append, uid), by pid. */
	public static final Map<String, Map<String, Object>> oilReports = new ConcurrentHashMap<String, Map<String, Object>>();
	/** The advice sent (id, uid, content, t), in order. */
	public static final List<Map<String, Object>> advices = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The packages of the versions published, by file name. */
	public static final Map<String, byte[]> packages = new ConcurrentHashMap<String, byte[]>();

	private PtaPlaceRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		StubServer.route("GET", PTA + "/pois", PtaPlaceRoutes::searchByName);
		StubServer.route("GET", PTA + "/pois/gps", PtaPlaceRoutes::searchAround);
		StubServer.route("GET", PTA + "/user/([^/]+)/favorites", r -> PtaBackend.json(favoritesOf(r.groups[0])));
		StubServer.route("POST", PTA + "/user/([^/]+)/favorite", PtaPlaceRoutes::addFavorite);
		StubServer.route("POST", PTA + "/user/([^/]+)/favorite/poi/([^/]+)", PtaPlaceRoutes::cancelFavorite);
		StubServer.route("POST", PTA + "/user/([^/]+)/poi", PtaPlaceRoutes::mark);
		StubServer.route("GET", PTA + "/poi/oilinfo/([^/]+)", PtaPlaceRoutes::oilInformation);
		StubServer.route("POST", PTA + "/poi/oilinfo", PtaPlaceRoutes::reportOil);
		StubServer.route("POST", PTA + "/platform/advice", PtaPlaceRoutes::advice);
		StubServer.route("GET", PTA + "/platform/package/([^/]+)", r -> {
			byte[] data = packages.get(r.groups[0]);
			return data == null ? new StubServer.Response(404, new byte[0], "text/plain")
					: StubServer.Response.bytes(data, "application/vnd.android.package-archive");
		});
	}

	/** A place as its owner (uid; "" for the server's own) marks it: the stored place. */
	public static Map<String, Object> addPlace(String uid, String name, String kind, String address, double x, double y,
			String image) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("pid", "poi" + PtaBackend.ids.incrementAndGet());
		p.put("uid", uid);
		p.put("name", name);
		p.put("kind", kind);
		p.put("image", image);
		p.put("www", "");
		p.put("popu", "0");
		p.put("address", address);
		p.put("append", "");
		p.put("x", x);
		p.put("y", y);
		places.put((String) p.get("pid"), p);
		return p;
	}

	/** Puts up a new version: PtaBackend sends it, its package is served under /platform/package. */
	public static void publish(int code, String name, String desc, byte[] apk) {
		String file = "pta-" + code + ".apk";
		packages.put(file, apk);
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("code", code);
		v.put("name", name);
		v.put("uri", "http://127.0.0.1:" + StubServer.PORT + PTA + "/platform/package/" + file);
		v.put("protocol", 1);
		v.put("desc", desc);
		PtaBackend.version = v;
	}

	/** ?kind&name&x&y&start&count: the places of the kind ("": any) whose name holds name, the nearest first. */
	static StubServer.Response searchByName(StubServer.Request r) {
		String kind = r.query.get("kind");
		String name = r.query.get("name");
		if (name == null || name.isEmpty()) {
			return StubServer.Response.error(200, PARAM_ERROR);
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : places.values()) {
			if ((kind == null || kind.isEmpty() || kind.equals(p.get("kind")))
					&& ((String) p.get("name")).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
				found.add(p);
			}
		}
		return page(found, r);
	}

	/**
	 * ?x&y&scope&offset&start&count: the places within scope (degrees) of the point, the nearest first; offset 1 means
	 * the point is a GPS one, which is shifted to map coordinates first (PtaTrafficRoutes.shiftX/Y).
	 */
	static StubServer.Response searchAround(StubServer.Request r) {
		double x = Double.parseDouble(r.query.get("x"));
		double y = Double.parseDouble(r.query.get("y"));
		if ("1".equals(r.query.get("offset"))) {
			x += PtaTrafficRoutes.shiftX;
			y += PtaTrafficRoutes.shiftY;
		}
		double scope = Double.parseDouble(r.query.get("scope"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : places.values()) {
			if (Math.abs(number(p, "x") - x) <= scope && Math.abs(number(p, "y") - y) <= scope) {
				found.add(p);
			}
		}
		return page(found, r);
	}

	/** The page start (0, 1, ...) of count places, sorted by their distance from the request's x and y. */
	static StubServer.Response page(List<Map<String, Object>> found, StubServer.Request r) {
		final double x = Double.parseDouble(r.query.get("x"));
		final double y = Double.parseDouble(r.query.get("y"));
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(Math.hypot(number(a, "x") - x, number(a, "y") - y),
						Math.hypot(number(b, "x") - x, number(b, "y") - y));
			}
		});
		int count = Integer.parseInt(r.query.get("count"));
		int from = Math.min(found.size(), Integer.parseInt(r.query.get("start")) * count);
		return PtaBackend.json(found.subList(from, Math.min(found.size(), from + count)));
	}

	static List<Map<String, Object>> favoritesOf(String uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Set<String> pids = favorites.get(uid);
		if (pids != null) {
			synchronized (pids) {
				for (String pid : pids) {
					Map<String, Object> p = places.get(pid);
					if (p != null) {
						list.add(p);
					}
				}
			}
		}
		return list;
	}

	/** ?pid -> the pid, as text. */
	static StubServer.Response addFavorite(StubServer.Request r) {
		String pid = r.query.get("pid");
		if (pid == null || !places.containsKey(pid)) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		favorites.computeIfAbsent(r.groups[0], k -> Collections.synchronizedSet(new LinkedHashSet<String>())).add(pid);
		return PtaBackend.text(pid);
	}

	/** -> the pid, as text; a pid not among the user's favourites: UNEXISTED_ERROR. */
	static StubServer.Response cancelFavorite(StubServer.Request r) {
		Set<String> pids = favorites.get(r.groups[0]);
		if (pids == null || !pids.remove(r.groups[1])) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		return PtaBackend.text(r.groups[1]);
	}

	/**
	 * ?name&address&kind&www&popu&x&y&append + the photo as the multipart part "image" (may be empty) -> the new
	 * place's pid, as text. The photo is kept as a resource (Fm1041Routes.resources), its id the place's image.
	 */
	static StubServer.Response mark(StubServer.Request r) {
		Map<String, String> q = r.query;
		double x, y;
		try {
			x = Double.parseDouble(q.get("x"));
			y = Double.parseDouble(q.get("y"));
		} catch (RuntimeException e) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		String name = q.get("name");
		if (name == null || name.isEmpty()) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		String image = resource(Fm1041Routes.parts(r), 0);
		Map<String, Object> p = addPlace(r.groups[0], name, value(q.get("kind")), value(q.get("address")), x, y, image);
		p.put("www", value(q.get("www")));
		p.put("popu", q.get("popu") == null || q.get("popu").isEmpty() || "null".equals(q.get("popu")) ? "0" : q.get("popu"));
		p.put("append", value(q.get("append")));
		return PtaBackend.text((String) p.get("pid"));
	}

	/** -> the station's prices with its last report (no report: belong 0, no one, empty); neither: UNEXISTED_ERROR. */
	static StubServer.Response oilInformation(StubServer.Request r) {
		String pid = r.groups[0];
		List<Map<String, Object>> prices = oilPrices.get(pid);
		Map<String, Object> report = oilReports.get(pid);
		if (prices == null && report == null) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("pid", pid);
		info.put("belong", 0);
		info.put("audio", "");
		info.put("image", "");
		info.put("t", 0L);
		info.put("append", "");
		info.put("uid", "");
		if (report != null) {
			info.putAll(report);
		}
		info.put("prices", prices == null ? new ArrayList<Object>() : prices);
		return PtaBackend.json(info);
	}

	/** ?pid&belong&uid&t&append + the multipart parts audio and image -> the report's id, as text. */
	static StubServer.Response reportOil(StubServer.Request r) {
		Map<String, String> q = r.query;
		String pid = q.get("pid");
		if (pid == null || !places.containsKey(pid)) {
			return StubServer.Response.error(400, UNEXISTED_ERROR);
		}
		List<byte[]> parts = Fm1041Routes.parts(r);
		Map<String, Object> report = new LinkedHashMap<String, Object>();
		report.put("id", "oil" + PtaBackend.ids.incrementAndGet());
		report.put("pid", pid);
		report.put("belong", Integer.parseInt(q.get("belong")));
		report.put("audio", resource(parts, 0));
		report.put("image", resource(parts, 1));
		report.put("t", Long.parseLong(q.get("t")));
		report.put("append", value(q.get("append")));
		report.put("uid", value(q.get("uid")));
		oilReports.put(pid, report);
		return PtaBackend.text((String) report.get("id"));
	}

	/** ?uid&content -> the advice's id, as text; no content: PARAM_ERROR. */
	static StubServer.Response advice(StubServer.Request r) {
		String content = r.query.get("content");
		if (content == null || content.trim().isEmpty()) {
			return StubServer.Response.error(400, PARAM_ERROR);
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", "adv" + PtaBackend.ids.incrementAndGet());
		a.put("uid", value(r.query.get("uid")));
		a.put("content", content);
		a.put("t", System.currentTimeMillis());
		advices.add(a);
		return PtaBackend.text((String) a.get("id"));
	}

	/** Keeps part i (when it has bytes) as a resource: its id, or "". */
	static String resource(List<byte[]> parts, int i) {
		if (parts.size() <= i || parts.get(i).length == 0) {
			return "";
		}
		String id = "r" + PtaBackend.ids.incrementAndGet();
		Fm1041Routes.resources.put(id, parts.get(i));
		return id;
	}

	/** A query value the handler may have sent as the text "null": "" then. */
	static String value(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	static double number(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).doubleValue();
	}
}
