/*
 * Stand-in for the traffic part of the radio program's back end (RadioHost, here /Radio), which can't be had: the
 * traffic reports users share, found again by place and time; the prizes a report may win; the cities the reports
 * are taken in; the highway notices. Its data is the plain fields below, in memory: what is posted is stored there
 * and every answer is read from there. Bodies are the JSON the com.drarazo.protocol.traffic handlers parse; a failure
 * is an empty 200 with the error code in the errorcode header. The photos and voice clips a report names are the
 * resources RadioChatRoutes keeps (/resource/).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RadioTrafficRoutes {

	/** The error codes of com.drarazo.protocol.ErrorCode that these routes send. */
	public static final int PARAM_ERROR = 2002;
	public static final int UNEXISTED_ERROR = 2015;
	public static final int UNSUPPORT_ZONE_ERROR = 2053;

	/** TrafficMessage's types whose content is a photo or a voice clip. */
	static final int TYPE_IMAGE = 5;
	static final int TYPE_VOICE = 8;

	/** A report, with the keys of protocol.traffic.TrafficMessage (road: Road's keys). */
	public static final class Report {
		public String messageId;
		public Map<String, Object> sender;
		public int type;
		public String text;
		public String audio;
		public String image;
		public long t;
		public int expired;
		public Map<String, Object> road;
		public int status;
		public String speech;
	}

	/** A city, with the keys of protocol.traffic.CityInformation (top is the smaller latitude). */
	public static final class City {
		public int id;
		public String name;
		public double top;
		public double left;
		public double bottom;
		public double right;
		public double offset;
		public int columnCount;
		public int rowCount;
	}

	/** A highway notice, with the keys of protocol.traffic.HighWayPublicInfo. */
	public static final class Notice {
		public int id;
		public int status;
		public String createname;
		public String append;
		public long t;
		public String datetime;
	}

	/** The shared reports, oldest first. */
	public static final List<Report> reports = new CopyOnWriteArrayList<Report>();
	/** The prizes still to give (each a prize's JSON); the next report takes the first. */
	public static final List<Map<String, Object>> prizes = new CopyOnWriteArrayList<Map<String, Object>>();
	/** The cities reports are taken in; while it is empty, reports are taken anywhere. */
	public static final List<City> cities = new CopyOnWriteArrayList<City>();
	/** The highway notices, oldest first. */
	public static final List<Notice> notices = new CopyOnWriteArrayList<Notice>();

	private static long lastT;

	private RadioTrafficRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		String r = RadioBackend.RADIO;
		StubServer.route("GET", r + "/traffic/messages", RadioTrafficRoutes::sync);
		StubServer.route("POST", r + "/traffic/envelope/message/v2", RadioTrafficRoutes::send);
		StubServer.route("GET", r + "/traffic/cities", q -> RadioChatRoutes.json(cities));
		StubServer.route("GET", r + "/traffic/highwaymessage/search", RadioTrafficRoutes::highway);
	}

	/** A new highway notice from createname, stamped now. */
	public static Notice addNotice(String createname, String append) {
		Notice n = new Notice();
		n.id = notices.size() + 1;
		n.status = 1;
		n.createname = createname;
		n.append = append;
		n.t = System.currentTimeMillis();
		n.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n.t));
		notices.add(n);
		return n;
	}

	/** ?uid&x&y&t&axis&scale -> the reports after t within 2 * scale + 1 km of (x, y), latest first. */
	static StubServer.Response sync(StubServer.Request q) {
		double x = Double.parseDouble(q.query.get("x"));
		double y = Double.parseDouble(q.query.get("y"));
		long t = Long.parseLong(q.query.get("t"));
		double km = 2 * Math.max(1, Integer.parseInt(q.query.get("scale"))) + 1;
		List<Report> found = new ArrayList<Report>();
		for (Report m : reports) {
			Map<?, ?> c = (Map<?, ?>) m.road.get("coordinate");
			if (m.t > t && km(x, y, (Double) c.get("x"), (Double) c.get("y")) <= km) {
				found.add(0, m);
			}
		}
		return RadioChatRoutes.json(found);
	}

	/** ?uid&type&text&x&y&axis&roadid&roadname&direction&expired&image&audio&term&msgType&msgTip&speech -> PrizeRecord. */
	static StubServer.Response send(StubServer.Request q) {
		String uid = param(q, "uid");
		int type = Integer.parseInt(q.query.get("type"));
		double x = Double.parseDouble(q.query.get("x"));
		double y = Double.parseDouble(q.query.get("y"));
		String image = param(q, "image");
		String audio = param(q, "audio");
		// a photo or voice report needs the photo or clip it names
		if (uid.isEmpty() || type <= 0 || type == TYPE_IMAGE && !RadioChatRoutes.resources.containsKey(image)
				|| type == TYPE_VOICE && !RadioChatRoutes.resources.containsKey(audio)) {
			return StubServer.Response.error(200, PARAM_ERROR);
		}
		if (!cities.isEmpty() && city(x, y) == null) {
			return StubServer.Response.error(200, UNSUPPORT_ZONE_ERROR);
		}
		Report m = new Report();
		m.messageId = "tm" + RadioBackend.ids.incrementAndGet();
		m.sender = RadioChatRoutes.brief(uid);
		m.type = type;
		m.text = param(q, "text");
		m.image = image;
		m.audio = audio;
		m.expired = Integer.parseInt(q.query.get("expired"));
		m.speech = param(q, "speech");
		Map<String, Object> coordinate = new LinkedHashMap<String, Object>();
		coordinate.put("x", x);
		coordinate.put("y", y);
		coordinate.put("axis", Integer.parseInt(q.query.get("axis")));
		m.road = new LinkedHashMap<String, Object>();
		m.road.put("id", param(q, "roadid"));
		m.road.put("name", param(q, "roadname"));
		m.road.put("direction", param(q, "direction"));
		m.road.put("coordinate", coordinate);
		synchronized (RadioTrafficRoutes.class) {
			// each report gets a later time than the one before, so "after t" never skips one
			lastT = Math.max(System.currentTimeMillis(), lastT + 1);
			m.t = lastT;
			reports.add(m);
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("id", "pr" + m.messageId);
		record.put("user", m.sender);
		record.put("t", m.t);
		record.put("source", m.messageId);
		record.put("type", 0);
		if (!prizes.isEmpty()) {
			record.put("type", 1);
			record.put("prize", prizes.remove(0));
		}
		return RadioChatRoutes.json(record);
	}

	/** The latest highway notice. */
	static StubServer.Response highway(StubServer.Request q) {
		if (notices.isEmpty()) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		return RadioChatRoutes.json(notices.get(notices.size() - 1));
	}

	/** The held city holding the point, or null. */
	static City city(double x, double y) {
		for (City c : cities) {
			if (c.left <= x && x <= c.right && c.top <= y && y <= c.bottom) {
				return c;
			}
		}
		return null;
	}

	/** A query value; the handlers format a missing string as "null", which stands for none. */
	static String param(StubServer.Request q, String name) {
		String v = q.query.get(name);
		return v == null || v.equals("null") ? "" : v;
	}

	/** The great-circle distance in km between two longitude/latitude points. */
	static double km(double x1, double y1, double x2, double y2) {
		double dy = Math.toRadians(y2 - y1);
		double dx = Math.toRadians(x2 - x1);
		double a = Math.sin(dy / 2) * Math.sin(dy / 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dx / 2) * Math.sin(dx / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
