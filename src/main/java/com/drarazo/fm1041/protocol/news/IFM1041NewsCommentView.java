/*
 * Receives the new comment's id after commenting on news, or an error code.
 */
package com.drarazo.fm1041.protocol.news;

public interface IFM1041NewsCommentView {

	void commentFM1041NewsSuccess(String commentId);

	void commentFM1041NewsFailed(int errorCode);
}
