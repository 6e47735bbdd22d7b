/*
 * Declares storage for NewsFlash records: queries by raw SQL string, all rows, by integer type or
 * by id, plus bulk save, clear and a per-type count.
 */
package com.drarazo.jglh.persistence;

import com.drarazo.fm.protocol.news.NewsFlash;

import java.util.List;

public interface INewsFlashPersistence {
	List<NewsFlash> getNewsFlashBySqlString(final String sql);
	List<NewsFlash> getNewsFlashs();
	List<NewsFlash> getNewsFlashsByType(final int type);
	NewsFlash getNewsFlash(final String newsFlashId);
	void saveNewsFlashs(final List<NewsFlash> newsFlashs);
	void clearNewsFlash();
	int getNewsFlashCountByType(final int type);
	
}
