/*
 * Receives a send result: the returned ChatMessage or an error code.
 */
package com.drarazo.protocol.chat;

public interface ChatMessageSendListener
{
    void sendChatMessageSuccess(ChatMessage cm);
    
    void sendChatMessageFailed(int errorcode);
}
