/*
 * Declares storage for News and NewsFlash records side by side, with reads, single or bulk saves,
 * and a clear for each kind, plus News lookup by id.
 */
package com.drarazo.jglh.persistence;

import com.drarazo.fm.protocol.news.News;
import com.drarazo.fm.protocol.news.NewsFlash;

import java.util.List;

public interface INewsPersistence {
	List<News> getNewses();
	List<NewsFlash> getNewsflash();
	News getNews(final String newsId);
	void saveNewses(final List<News> newses);
	void saveNews(final News news);
	void saveNewsFlash(final List<NewsFlash> newsFlashs);
	void clearNewses();
	void clearNewsFlash();
}
