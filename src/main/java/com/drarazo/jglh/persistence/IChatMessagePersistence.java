/*
 * Declares storage for ChatMessage records: counts and lists by raw SQL with bound parameters or
 * by recipient uid, lookup by id, saving one or many, clearing, and resolving a uid to a
 * UserBrief.
 */
package com.drarazo.jglh.persistence;

import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.user.UserBrief;

import java.util.List;

public interface IChatMessagePersistence {
	int getChatMessageCountBySql(final String sql, final String[] params);
	int getChatMessageCountByTo(final String uid);
	
	List<ChatMessage> getChatMessagesBySQL(final String sql,final String[] params);
	List<ChatMessage> getChatMessages();
	List<ChatMessage> getChatMessagesByTo(String uid);
	
	ChatMessage getChatMessage(final String cmsgId);
	
	void saveChatMessage(ChatMessage msg);
	void saveChatMessages(final List<ChatMessage> actions);
	void clearChatMessage();
	
	UserBrief uid2brief(String uid);
}
