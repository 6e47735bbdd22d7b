/*
 * Stand-in for the live-radio part of the radio program's back end (RadioHost, here /Radio), which can't be had: the
 * praise, tread and flower counts of the programmes, the replays of each day, the activities with the user's orders,
 * the news, and the plain web pages the app's web screens load. Its data is the plain fields below, in memory: what is
 * posted is stored there and every answer is read from there (the programmes are RadioBackend's). Bodies are the JSON
 * the com.drarazo.fm.protocol handlers parse; a failure is an empty 200 with the error code in the errorcode header.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RadioLiveRoutes {

	/** The error codes these routes send: com.drarazo.protocol.ErrorCode's, and the programme's "not on air". */
	public static final int UNEXISTED_ERROR = 2015;
	public static final int NOT_CURRENT_PROGRAM = 3022;

	/** A programme's praises ("1"), treads ("2") and the flowers of each host (by uid). */
	public static final class Supports {
		public int good;
		public int bad;
		public final Map<String, Integer> flowers = new ConcurrentHashMap<String, Integer>();
	}

	/** The titles of the pages the settings screens open (HttpProtocol.helpweb, officialweb, weiboweb). */
	static final Map<String, String> TITLES = Map.of("help", "帮助", "website", "官方网站", "blog", "微博");

	/** The counts by programme id. */
	public static final Map<String, Supports> supports = new ConcurrentHashMap<String, Supports>();
	/** The replays, each with "date" (yyyy-MM-dd) and the keys of ReplayProgram.ProReplay. */
	public static final List<Map<String, Object>> replays = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The activities, each with the keys of fm.protocol.action.Action. */
	public static final List<Map<String, Object>> actions = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The orders, each with "uid", "actionId" and the keys of OrderInformation (orderId, applyTime, status). */
	public static final List<Map<String, Object>> orders = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The news, each with the keys of fm.protocol.news.News. */
	public static final List<Map<String, Object>> news = new CopyOnWriteArrayList<Map<String, Object>>();

	private RadioLiveRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		String r = RadioBackend.RADIO;
		StubServer.route("POST", r + "/great/commons_great/supports", q -> json(supportsOf(q.query.get("pid"))));
		StubServer.route("POST", r + "/great/commons_great/program", RadioLiveRoutes::praise);
		StubServer.route("POST", r + "/great/commons_great/dj", RadioLiveRoutes::flower);
		StubServer.route("GET", r + "/programs/any_radio/review", RadioLiveRoutes::review);
		StubServer.route("GET", r + "/action/orders", RadioLiveRoutes::orders);
		StubServer.route("GET", r + "/action/actions", RadioLiveRoutes::actions);
		StubServer.route("GET", r + "/action/([^/]+)", q -> one(actions, q.groups[0]));
		StubServer.route("GET", r + "/news/newspreview", q -> one(news, q.query.get("id")));
		StubServer.route("GET", r + "/page/action/([^/]+)", q -> page(find(actions, q.groups[0]), "intro"));
		StubServer.route("GET", r + "/page/news/([^/]+)", q -> page(find(news, q.groups[0]), "brief"));
		StubServer.route("GET", r + "/page/reward", q -> reward(program(q.query.get("programId"))));
		StubServer.route("GET", r + "/page/(help|website|blog)", q -> html(TITLES.get(q.groups[0]), ""));
	}

	/** {rst: {good_count, bad_count, djGreats: [{dj_id, dj_count}]}}: each host of the programme, nought flowers included. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> supportsOf(String pid) {
		Supports s = supports.computeIfAbsent(String.valueOf(pid), k -> new Supports());
		Map<String, Object> program = program(pid);
		List<Map<String, Object>> djs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> host : program == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) program.get("djs")) {
			Map<String, Object> dj = new LinkedHashMap<String, Object>();
			dj.put("dj_id", host.get("uid"));
			dj.put("dj_count", s.flowers.getOrDefault(String.valueOf(host.get("uid")), 0));
			djs.add(dj);
		}
		Map<String, Object> rst = new LinkedHashMap<String, Object>();
		rst.put("good_count", s.good);
		rst.put("bad_count", s.bad);
		rst.put("djGreats", djs);
		return map("rst", rst);
	}

	/** ?pid&uid&type: type "1" praises the programme on air, "2" treads it. */
	static StubServer.Response praise(StubServer.Request q) {
		String pid = q.query.get("pid");
		if (!onAir(pid)) {
			return json(error(NOT_CURRENT_PROGRAM));
		}
		Supports s = supports.computeIfAbsent(pid, k -> new Supports());
		synchronized (s) {
			if ("1".equals(q.query.get("type"))) {
				s.good++;
			} else {
				s.bad++;
			}
		}
		return json(error(0));
	}

	/** ?pid&djid&uid: a flower to a host of the programme on air. */
	static StubServer.Response flower(StubServer.Request q) {
		String pid = q.query.get("pid");
		if (!onAir(pid)) {
			return json(error(NOT_CURRENT_PROGRAM));
		}
		supports.computeIfAbsent(pid, k -> new Supports()).flowers.merge(q.query.get("djid"), 1, Integer::sum);
		return json(error(0));
	}

	/** True when the programme with this id is on air now: begin <= minute of the day < interval (its end). */
	static boolean onAir(String pid) {
		Map<String, Object> p = program(pid);
		if (p == null) {
			return false;
		}
		int now = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
		return ((Number) p.get("begin")).longValue() <= now && now < ((Number) p.get("interval")).longValue();
	}

	static Map<String, Object> program(String pid) {
		return find(RadioBackend.programs, pid);
	}

	/** ?day=n: the replays dated today plus n days, {error, rst}. */
	static StubServer.Response review(StubServer.Request q) {
		String date = LocalDate.now().plusDays(Long.parseLong(q.query.get("day"))).toString();
		List<Map<String, Object>> rst = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : replays) {
			if (date.equals(m.get("date"))) {
				rst.add(m);
			}
		}
		Map<String, Object> answer = error(0);
		answer.put("rst", rst);
		return json(answer);
	}

	/** ?uid&t&orient&max: the user's orders applied before t (orient 0) or after it, newest first, each with its action. */
	static StubServer.Response orders(StubServer.Request q) {
		long t = Long.parseLong(q.query.get("t"));
		boolean before = "0".equals(q.query.get("orient"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : orders) {
			long applied = ((Number) o.get("applyTime")).longValue();
			if (o.get("uid").equals(q.query.get("uid")) && (before ? applied < t : applied > t)) {
				Map<String, Object> order = new LinkedHashMap<String, Object>(o);
				order.put("action", find(actions, String.valueOf(o.get("actionId"))));
				list.add(order);
			}
		}
		list.sort(Comparator.comparingLong(o -> -((Number) o.get("applyTime")).longValue()));
		return json(list.subList(0, Math.min(list.size(), Integer.parseInt(q.query.get("max")))));
	}

	/** ?sort&orient&max: the activities of a higher sort (orient 1) or a lower one (orient 0), highest first. */
	static StubServer.Response actions(StubServer.Request q) {
		double sort = Double.parseDouble(q.query.get("sort"));
		boolean higher = "1".equals(q.query.get("orient"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : actions) {
			double s = ((Number) a.get("sort")).doubleValue();
			if (higher ? s > sort : s < sort) {
				list.add(a);
			}
		}
		list.sort(Comparator.comparingDouble(a -> -((Number) a.get("sort")).doubleValue()));
		return json(list.subList(0, Math.min(list.size(), Integer.parseInt(q.query.get("max")))));
	}

	static StubServer.Response one(List<Map<String, Object>> list, String id) {
		Map<String, Object> m = find(list, id);
		return m == null ? StubServer.Response.error(200, UNEXISTED_ERROR) : json(m);
	}

	/** The item whose "id" reads as id, or null. */
	static Map<String, Object> find(List<Map<String, Object>> list, String id) {
		for (Map<String, Object> m : list) {
			Object v = m.get("id");
			if (v != null && (String.valueOf(v).equals(id) || v instanceof Number && String.valueOf(((Number) v).longValue()).equals(id))) {
				return m;
			}
		}
		return null;
	}

	/** An activity's or a news item's page: its title and its text. */
	static StubServer.Response page(Map<String, Object> item, String textKey) {
		if (item == null) {
			return new StubServer.Response(404, new byte[0], "text/plain");
		}
		return html(String.valueOf(item.get("title")), item.get(textKey) == null ? "" : String.valueOf(item.get(textKey)));
	}

	/** The reward page of the chat room: the programme on air and its hosts. */
	@SuppressWarnings("unchecked")
	static StubServer.Response reward(Map<String, Object> program) {
		if (program == null) {
			return new StubServer.Response(404, new byte[0], "text/plain");
		}
		StringBuilder hosts = new StringBuilder();
		for (Map<String, Object> dj : (List<Map<String, Object>>) program.get("djs")) {
			hosts.append(hosts.length() == 0 ? "" : " ").append(dj.get("name"));
		}
		return html(String.valueOf(program.get("name")), hosts.toString());
	}

	static StubServer.Response html(String title, String text) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
		return StubServer.Response.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** {error: {code, msg}} */
	static Map<String, Object> error(int code) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("code", code);
		e.put("msg", "");
		return map("error", e);
	}

	static Map<String, Object> map(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	static StubServer.Response json(Object o) {
		return StubServer.Response.json(RadioBackend.GSON.toJson(o));
	}
}
