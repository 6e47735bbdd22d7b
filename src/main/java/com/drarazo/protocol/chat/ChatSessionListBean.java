/*
 * Shaped to the JSON it mirrors. The outer object carries an error block, reused from
 * ChatMessagePrivateResult, and the session list; each session nests a partner profile and its
 * last message. Unlike the read-only results, every nested member has a setter, so entries can
 * also be filled or edited in code. Fields missing from the JSON keep Java defaults: null for
 * objects and strings, 0 for numbers.
 */
package com.drarazo.protocol.chat;

import java.util.List;

/**
 * The private chat sessions of a user, {error: {code, msg}, rst: [...]}: one entry a partner (the
 * guest), with the message counts and the last message.
 */
public class ChatSessionListBean {

	/**
	 * The same ErrorEntity type as ChatMessagePrivateResult, so one error check serves both
	 * answers.
	 */
	private ChatMessagePrivateResult.ErrorEntity error;
	/**
	 * Null, not empty, when the answer has no rst key.
	 */
	private List<RstEntity> rst;

	public ChatMessagePrivateResult.ErrorEntity getError() {
		return error;
	}

	public List<RstEntity> getRst() {
		return rst;
	}

	/**
	 * One session: the room id, the two member ids, three counts, the partner's profile and the
	 * last message.
	 */
	public static class RstEntity {

		private String chatRoomId;
		private String chatMasteId;
		private String chatGuestId;
		/**
		 * The three counts are stored as sent; nothing here checks that read and unread add up to
		 * the total.
		 */
		private int chatMsgCount;
		private int chatReadCount;
		private int chatUnreadCount;
		/**
		 * Null when the answer carries no partner profile for the session.
		 */
		private ChatGuestEntity chatGuest;
		/**
		 * Null when the answer carries no message for the session.
		 */
		private MessageEntity message;

		public String getChatRoomId() {
			return chatRoomId;
		}

		public void setChatRoomId(String chatRoomId) {
			this.chatRoomId = chatRoomId;
		}

		public String getChatMasteId() {
			return chatMasteId;
		}

		public void setChatMasteId(String chatMasteId) {
			this.chatMasteId = chatMasteId;
		}

		public String getChatGuestId() {
			return chatGuestId;
		}

		public void setChatGuestId(String chatGuestId) {
			this.chatGuestId = chatGuestId;
		}

		public int getChatMsgCount() {
			return chatMsgCount;
		}

		public void setChatMsgCount(int chatMsgCount) {
			this.chatMsgCount = chatMsgCount;
		}

		public int getChatReadCount() {
			return chatReadCount;
		}

		public void setChatReadCount(int chatReadCount) {
			this.chatReadCount = chatReadCount;
		}

		public int getChatUnreadCount() {
			return chatUnreadCount;
		}

		public void setChatUnreadCount(int chatUnreadCount) {
			this.chatUnreadCount = chatUnreadCount;
		}

		public ChatGuestEntity getChatGuest() {
			return chatGuest;
		}

		public void setChatGuest(ChatGuestEntity chatGuest) {
			this.chatGuest = chatGuest;
		}

		public MessageEntity getMessage() {
			return message;
		}

		public void setMessage(MessageEntity message) {
			this.message = message;
		}

		/** The partner; level is a text here. */
		public static class ChatGuestEntity {

			private String uid;
			private String portrait;
			private String name;
			private String label;
			private String level;
			private String url;
			private String intro;
			private String phone;
			/**
			 * gender and type are plain ints, and an absent key reads 0.
			 */
			private int gender;
			private int type;

			public String getUid() {
				return uid;
			}

			public void setUid(String uid) {
				this.uid = uid;
			}

			public String getPortrait() {
				return portrait;
			}

			public void setPortrait(String portrait) {
				this.portrait = portrait;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getLabel() {
				return label;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			public String getLevel() {
				return level;
			}

			public void setLevel(String level) {
				this.level = level;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public String getIntro() {
				return intro;
			}

			public void setIntro(String intro) {
				this.intro = intro;
			}

			public String getPhone() {
				return phone;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public int getGender() {
				return gender;
			}

			public void setGender(int gender) {
				this.gender = gender;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}
		}

		/** The last message; sender and receiver are texts here. */
		public static class MessageEntity {

			/**
			 * Carries senderId, receiverId and programId besides the members listed for a chat
			 * message.
			 */
			private String id;
			private String room;
			private String senderId;
			private String receiverId;
			private String sender;
			private String receiver;
			private String to;
			/**
			 * type and status stay raw ints; 0 is also what a missing key gives.
			 */
			private int type;
			private String content;
			/**
			 * t is a long kept as sent, so values beyond int range survive.
			 */
			private long t;
			private int status;
			private String programId;
			private String speech;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getRoom() {
				return room;
			}

			public void setRoom(String room) {
				this.room = room;
			}

			public String getSenderId() {
				return senderId;
			}

			public void setSenderId(String senderId) {
				this.senderId = senderId;
			}

			public String getReceiverId() {
				return receiverId;
			}

			public void setReceiverId(String receiverId) {
				this.receiverId = receiverId;
			}

			public String getSender() {
				return sender;
			}

			public void setSender(String sender) {
				this.sender = sender;
			}

			public String getReceiver() {
				return receiver;
			}

			public void setReceiver(String receiver) {
				this.receiver = receiver;
			}

			public String getTo() {
				return to;
			}

			public void setTo(String to) {
				this.to = to;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public long getT() {
				return t;
			}

			public void setT(long t) {
				this.t = t;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public String getProgramId() {
				return programId;
			}

			public void setProgramId(String programId) {
				this.programId = programId;
			}

			public String getSpeech() {
				return speech;
			}

			public void setSpeech(String speech) {
				this.speech = speech;
			}
		}
	}
}
