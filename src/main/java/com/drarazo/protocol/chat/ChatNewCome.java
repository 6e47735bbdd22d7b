/*
 * rst is false by default, so a missing key reads as nothing waiting.
 */
package com.drarazo.protocol.chat;

/**
 * The answer of the new private message poll, {rst}: true while unread private messages wait.
 */
public class ChatNewCome {

	private boolean rst;

	public boolean isRst() {
		return rst;
	}
}
