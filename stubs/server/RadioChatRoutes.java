/*
 * Stand-in for the chat part of the radio program's back end (RadioHost, here /Radio), which can't be had: the room's
 * messages, private messages and their sessions, and the resources (photos, voice clips) that messages and uploads
 * carry. Its data is the plain fields below, in memory: what is posted is stored there and every answer is read from
 * there. Bodies are the JSON the com.drarazo.protocol.chat and .resource handlers parse; a failure is an empty 200 with
 * the error code in the errorcode header.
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

public final class RadioChatRoutes {

	/** The error codes of com.drarazo.protocol.ErrorCode that these routes send. */
	public static final int PARAM_ERROR = 2002;
	public static final int UNEXISTED_ERROR = 2015;

	/** A message, with the keys of protocol.chat.ChatMessage (sender and receiver: UserBrief keys). */
	public static final class Message {
		public String id;
		public String room;
		public String senderId;
		public String receiverId;
		public Map<String, Object> sender;
		public String to;
		public Map<String, Object> receiver;
		public int type;
		public String content;
		public long t;
		public int status;
		public String speech;
	}

	/** One user's (owner's) private session with a partner (guest): its message count, unread count and last message. */
	public static final class Session {
		public String room;
		public String owner;
		public String guest;
		public int count;
		public int unread;
		public Message last;
	}

	/** The rooms' public messages, oldest first. */
	public static final List<Message> roomMessages = new CopyOnWriteArrayList<Message>();
	/** The private messages, oldest first. */
	public static final List<Message> privateMessages = new CopyOnWriteArrayList<Message>();
	/** The sessions by owner + "/" + guest. */
	public static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** The uploaded resources by id. */
	public static final Map<String, byte[]> resources = new ConcurrentHashMap<String, byte[]>();
	/** The topic of a room, sent with its messages as the room's title. */
	public static final Map<String, String> subjects = new ConcurrentHashMap<String, String>();

	private static long lastT;

	private RadioChatRoutes() {
	}

	/** Adds the routes; StubServer.start() calls it. */
	public static void register() {
		String r = RadioBackend.RADIO;
		StubServer.route("POST", r + "/chat/message", RadioChatRoutes::sendRoom);
		StubServer.route("GET", r + "/chat/messages/v3", RadioChatRoutes::syncRoom);
		StubServer.route("POST", r + "/newchat/persional/sendMessage", RadioChatRoutes::sendPrivate);
		StubServer.route("GET", r + "/newchat/persional/chatMessageList", RadioChatRoutes::syncPrivate);
		StubServer.route("GET", r + "/newchat/persional/hasNew", RadioChatRoutes::hasNew);
		StubServer.route("GET", r + "/newchat/persional/chatSessionList", RadioChatRoutes::sessionList);
		StubServer.route("GET", r + "/newchat/persional/markChatMessage", q -> session(q, false));
		StubServer.route("GET", r + "/newchat/persional/removeChatSession", q -> session(q, true));
		StubServer.route("POST", r + "/resource/", RadioChatRoutes::upload);
		StubServer.route("GET", r + "/resource/(.+)", RadioChatRoutes::download);
	}

	/** ?uid&room&type&content&to&speech + the clip or photo as the multipart part -> the stored message. */
	static StubServer.Response sendRoom(StubServer.Request q) {
		Message m = newMessage(q, q.query.get("uid"), q.query.get("room"), q.query.get("to"));
		if (m == null) {
			return StubServer.Response.error(200, PARAM_ERROR);
		}
		roomMessages.add(m);
		return json(m);
	}

	/** ?uid&room&t&orient&max -> {chatMsgs, subject}: the room's public messages after t (orient 1) or before it. */
	static StubServer.Response syncRoom(StubServer.Request q) {
		String room = q.query.get("room");
		List<Message> list = new ArrayList<Message>();
		for (Message m : roomMessages) {
			if (m.room.equals(room) && m.to.isEmpty()) {
				list.add(m);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("chatMsgs", page(list, q.query.get("t"), q.query.get("orient"), q.query.get("max")));
		if (subjects.containsKey(room)) {
			answer.put("subject", Collections.singletonMap("subject", subjects.get(room)));
		}
		return json(answer);
	}

	/** ?fromId&roomId&type&content&receiverId&speech + part -> {error, rst: the stored message}. */
	static StubServer.Response sendPrivate(StubServer.Request q) {
		String from = q.query.get("fromId");
		String to = q.query.get("receiverId");
		Message m = newMessage(q, from, q.query.get("roomId"), to);
		if (m == null || to == null || to.isEmpty()) {
			return StubServer.Response.error(200, PARAM_ERROR);
		}
		synchronized (RadioChatRoutes.class) {
			privateMessages.add(m);
			addToSession(m.room, from, to, m, false);
			addToSession(m.room, to, from, m, true);
		}
		return json(result(m));
	}

	/** ?fromId&roomId&t&orient&maxResults&receiverId -> {error, count, rst}: the two users' messages after or before t. */
	static StubServer.Response syncPrivate(StubServer.Request q) {
		String a = q.query.get("fromId");
		String b = q.query.get("receiverId");
		List<Message> list = new ArrayList<Message>();
		for (Message m : privateMessages) {
			if ((m.senderId.equals(a) && m.receiverId.equals(b)) || (m.senderId.equals(b) && m.receiverId.equals(a))) {
				list.add(m);
			}
		}
		List<Message> page = page(list, q.query.get("t"), q.query.get("orient"), q.query.get("maxResults"));
		Map<String, Object> answer = result(page);
		answer.put("count", page.size());
		return json(answer);
	}

	/** ?fromId -> {rst}: whether a private message waits unread. */
	static StubServer.Response hasNew(StubServer.Request q) {
		boolean unread = false;
		for (Session s : sessions.values()) {
			unread |= s.owner.equals(q.query.get("fromId")) && s.unread > 0;
		}
		return json(Collections.singletonMap("rst", unread));
	}

	/** ?roomId&fromId -> {error, rst}: the user's sessions, the latest first (protocol.chat.ChatSessionListBean). */
	static StubServer.Response sessionList(StubServer.Request q) {
		List<Session> own = new ArrayList<Session>();
		for (Session s : sessions.values()) {
			if (s.owner.equals(q.query.get("fromId"))) {
				own.add(s);
			}
		}
		Collections.sort(own, new Comparator<Session>() {
			@Override
			public int compare(Session x, Session y) {
				return Long.compare(y.last.t, x.last.t);
			}
		});
		List<Map<String, Object>> rst = new ArrayList<Map<String, Object>>();
		for (Session s : own) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("chatRoomId", s.room);
			e.put("chatMasteId", s.owner);
			e.put("chatGuestId", s.guest);
			e.put("chatMsgCount", s.count);
			e.put("chatReadCount", s.count - s.unread);
			e.put("chatUnreadCount", s.unread);
			Map<String, Object> guest = brief(s.guest);
			guest.put("level", String.valueOf(guest.get("level")));
			e.put("chatGuest", guest);
			// The last message as the session list has it: sender and receiver are texts (their JSON).
			Message m = s.last;
			Map<String, Object> last = new LinkedHashMap<String, Object>();
			last.put("id", m.id);
			last.put("room", m.room);
			last.put("senderId", m.senderId);
			last.put("receiverId", m.receiverId);
			last.put("sender", RadioBackend.GSON.toJson(m.sender));
			last.put("receiver", RadioBackend.GSON.toJson(m.receiver));
			last.put("to", m.to);
			last.put("type", m.type);
			last.put("content", m.content);
			last.put("t", m.t);
			last.put("status", m.status);
			last.put("speech", m.speech);
			e.put("message", last);
			rst.add(e);
		}
		return json(result(rst));
	}

	/** ?roomId&fromId&receiverId: marks the session read, or removes it. */
	static synchronized StubServer.Response session(StubServer.Request q, boolean remove) {
		String key = q.query.get("fromId") + "/" + q.query.get("receiverId");
		Session s = remove ? sessions.remove(key) : sessions.get(key);
		if (s == null) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		s.unread = 0;
		return json(result(null));
	}

	/** ?type&water&postfix&v + the multipart part -> the new resource's id, as text (type 0: a voice clip). */
	static StubServer.Response upload(StubServer.Request q) {
		byte[] data = part(q);
		if (data == null || data.length == 0) {
			return StubServer.Response.error(200, PARAM_ERROR);
		}
		String rid = store(data, "0".equals(q.query.get("type")) ? q.query.get("v") : null);
		return StubServer.Response.bytes(rid.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	/** /resource/{rid}: its bytes; a size suffix (_0 to _3) names the same resource. */
	static StubServer.Response download(StubServer.Request q) {
		String rid = q.groups[0];
		byte[] data = resources.get(rid);
		if (data == null && rid.matches(".*_[0-3]")) {
			data = resources.get(rid.substring(0, rid.length() - 2));
		}
		if (data == null) {
			return StubServer.Response.error(200, UNEXISTED_ERROR);
		}
		return StubServer.Response.bytes(data, "application/octet-stream");
	}

	/** Stores data under a new id and returns it: a voice clip of the app of version v as the app names its own, A_<v>_<n>. */
	public static String store(byte[] data, String v) {
		String rid = (v == null ? "r" : "A_" + v + "_") + RadioBackend.ids.incrementAndGet();
		resources.put(rid, data);
		return rid;
	}

	/** A message of uid's from the query (type, content, speech, v) and the body's part, or null when it has no content. */
	static Message newMessage(StubServer.Request q, String uid, String room, String to) {
		Message m = new Message();
		m.type = Integer.parseInt(q.query.get("type"));
		if (m.type == 1 || m.type == 2) {
			byte[] data = part(q);
			m.content = data == null || data.length == 0 ? null : store(data, m.type == 1 ? q.query.get("v") : null);
		} else {
			m.content = q.query.get("content");
		}
		if (uid == null || m.content == null || m.content.isEmpty()) {
			return null;
		}
		m.id = "m" + RadioBackend.ids.incrementAndGet();
		m.room = room;
		m.senderId = uid;
		m.sender = brief(uid);
		m.to = to == null ? "" : to;
		m.receiverId = m.to;
		m.receiver = m.to.isEmpty() ? null : brief(m.to);
		m.speech = q.query.get("speech");
		synchronized (RadioChatRoutes.class) {
			// Each message gets a later time than the one before, so "after t" never skips one.
			lastT = Math.max(System.currentTimeMillis(), lastT + 1);
			m.t = lastT;
		}
		return m;
	}

	static void addToSession(String room, String owner, String guest, Message m, boolean unread) {
		Session s = sessions.get(owner + "/" + guest);
		if (s == null) {
			s = new Session();
			s.room = room;
			s.owner = owner;
			s.guest = guest;
			sessions.put(owner + "/" + guest, s);
		}
		s.count++;
		s.unread += unread ? 1 : 0;
		s.last = m;
	}

	/** The messages after t, oldest first (orient 1), or those before t, latest first; at most max. */
	static List<Message> page(List<Message> list, String t, String orient, String max) {
		long at = Long.parseLong(t);
		boolean after = "1".equals(orient);
		List<Message> page = new ArrayList<Message>();
		for (Message m : list) {
			if (after ? m.t > at : m.t < at) {
				page.add(m);
			}
		}
		if (!after) {
			Collections.reverse(page);
		}
		int n = Integer.parseInt(max);
		return page.size() > n ? new ArrayList<Message>(page.subList(0, n)) : page;
	}

	/** The user's brief (protocol.user.UserBrief's keys) from the accounts; an unknown uid has the uid alone. */
	static Map<String, Object> brief(String uid) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("uid", uid);
		RadioBackend.User u = RadioBackend.userByUid(uid);
		if (u != null) {
			b.put("name", u.name);
			b.put("label", u.label);
			b.put("portrait", u.portrait);
			b.put("gender", u.gender);
			b.put("level", u.level);
			b.put("type", u.type);
		}
		return b;
	}

	/** {error: {code: 0, msg: ""}, rst}. */
	static Map<String, Object> result(Object rst) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("code", 0);
		error.put("msg", "");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("error", error);
		if (rst != null) {
			answer.put("rst", rst);
		}
		return answer;
	}

	/** The bytes of the body's (single) multipart part, or null. */
	static byte[] part(StubServer.Request q) {
		String type = q.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		byte[] body = q.body;
		byte[] end = ("\r\n--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), false);
		int stop = indexOf(body, end, true);
		if (start < 0 || stop < start + 4) {
			return null;
		}
		byte[] data = new byte[stop - start - 4];
		System.arraycopy(body, start + 4, data, 0, data.length);
		return data;
	}

	/** Where what starts in data, first or last, or -1. */
	static int indexOf(byte[] data, byte[] what, boolean last) {
		int found = -1;
		for (int i = 0; i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				found = i;
				if (!last) {
					break;
				}
			}
		}
		return found;
	}

	static StubServer.Response json(Object o) {
		return StubServer.Response.json(RadioBackend.GSON.toJson(o));
	}
}
