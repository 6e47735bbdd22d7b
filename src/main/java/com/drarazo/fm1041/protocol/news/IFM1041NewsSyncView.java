/*
 * Receives the news list or error code delivered by FM1041NewsSyncHandler.
 */
package com.drarazo.fm1041.protocol.news;

import java.util.List;

public interface IFM1041NewsSyncView {

	void syncFM1041NewsSuccess(List<FM1041News> newses);

	void syncFM1041NewsFailed(int errorCode);
}
