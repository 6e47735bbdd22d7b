/*
 * Carries one chat message as a plain bean. Its fields start null or 0 until the setters fill
 * them, and getType decides how getContent is to be read.
 */
package com.drarazo.pta.Protocol.Message;

import com.drarazo.pta.Protocol.User.UserBrief;

/**
 * A message of a programme subject's chat (/program/subject/{id}/messages). type 0 is text, 1 a
 * voice clip and 2 a picture; for 1 and 2 the content is the resource id (or the local file name).
 */
public class ChatMessage {

	private String messageId;
	private String subjectId;
	private String senderId;
	/**
	 * The sender's brief, held beside senderId. The two are set separately, and nothing here keeps
	 * them in step.
	 */
	private UserBrief sender;
	private int type;
	private String content;
	/**
	 * The time of the message as the protocol sends it; 0 until set.
	 */
	private long t;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public UserBrief getSender() {
		return sender;
	}

	public void setSender(UserBrief sender) {
		this.sender = sender;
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
}
