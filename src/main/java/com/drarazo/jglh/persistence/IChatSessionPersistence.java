/*
 * Declares storage for chat session entries (ChatSessionListBean.RstEntity): bulk read and save,
 * clearing, and per-id deleteSeieeionItem, alReadSeieeionItem and upSeieeionItem, the last also
 * taking a time string.
 */
package com.drarazo.jglh.persistence;

import com.drarazo.protocol.chat.ChatSessionListBean;

import java.util.List;

public interface IChatSessionPersistence {
	
	List<ChatSessionListBean.RstEntity> getNewses();
	void saveNewses(final List<ChatSessionListBean.RstEntity> newses);
	
	void clearSessionDB();
	void deleteSeieeionItem(String id);
	
	void alReadSeieeionItem(String id);
	void upSeieeionItem(String id,String time);
}
