/*
 * Callback for queued chat sends; both methods get the locally built message so the caller can
 * match the result to it.
 */
package com.drarazo.jglh.common.taskpool;

import com.drarazo.protocol.chat.ChatMessage;

/**
 * 
 * 针对缓存ChatCacheSender
 *
 */
public interface ChatCacheMessageSendListener {
	
	public void sendChatMessageSuccess(ChatMessage tempMsg,ChatMessage sentChat);
	
	public void sendChatMessageFailed(ChatMessage tempMsg,int errorcode);

}
