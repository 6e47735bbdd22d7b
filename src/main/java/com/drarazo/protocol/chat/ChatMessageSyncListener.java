/*
 * Callback contract for ChatMessageSyncHandler; orient echoes the value given to sync.
 */
package com.drarazo.protocol.chat;

public interface ChatMessageSyncListener {
	void syncChatMessageSuccess(int orient, ChatMessageResult messages);

	void syncChatMessageFailed(int orient, int errorcode);
}
