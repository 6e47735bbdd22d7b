/*
 * Fields have getters only, so the parser fills them. Each getter returns null for an absent key,
 * and getSubject() must be checked before its inner getSubject().
 */
package com.drarazo.protocol.chat;

import java.util.List;

/**
 * The room's messages, {chatMsgs: [...], subject: {subject}}; subject is the topic shown as the
 * room's title and may be missing.
 */
public class ChatMessageResult {

	private List<ChatMessage> chatMsgs;
	private Subject subject;

	public List<ChatMessage> getChatMsgs() {
		return chatMsgs;
	}

	public Subject getSubject() {
		return subject;
	}

	public static class Subject {
		private String subject;

		public String getSubject() {
			return subject;
		}
	}
}
