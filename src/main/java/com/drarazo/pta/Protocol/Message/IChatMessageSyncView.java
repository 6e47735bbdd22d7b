/*
 * Receives one chat sync outcome: the message list or an integer error code.
 */
package com.drarazo.pta.Protocol.Message;

import java.util.List;

public interface IChatMessageSyncView {
	void syncChatMessageSuccess(List<ChatMessage> messages);
	void syncChatMessageFailed(int errorCode);
}
