/*
 * Receives the result of praising a news comment, or an error code.
 */
package com.drarazo.fm1041.protocol.news;

public interface IFM1041NewsCommentPraiseView {

	void praiseFM1041NewsCommentSuccess();

	void praiseFM1041NewsCommentFailed(int errorCode);
}
