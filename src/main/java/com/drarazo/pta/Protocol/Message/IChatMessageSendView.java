/*
 * Receives one chat send outcome: the parsed message or an integer error code.
 */
package com.drarazo.pta.Protocol.Message;

public interface IChatMessageSendView {
	void sendChatMessageSuccess(ChatMessage chatMessage);
	void sendChatMessageFailed(int errorCode);
}
