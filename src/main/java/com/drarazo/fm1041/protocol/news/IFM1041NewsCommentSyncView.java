/*
 * Receives the synced list of news comments, or an error code on failure.
 */
package com.drarazo.fm1041.protocol.news;

import java.util.List;

public interface IFM1041NewsCommentSyncView {

	void syncFM1041NewsCommentSuccess(List<FM1041NewsComment> comments);
	void syncFM1041NewsCommentFailed(int errorCode);
}
