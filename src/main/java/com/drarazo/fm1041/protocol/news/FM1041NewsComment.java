/*
 * One comment as a bean, with its author held as a UserBrief object rather than an id. It is not
 * Serializable, and every field stays at its default until its setter is called.
 */
package com.drarazo.fm1041.protocol.news;

import com.drarazo.pta.Protocol.User.UserBrief;

/**
 * A comment on a news item (/news/{id}/comments); observer is its author, never null once synced.
 */
public class FM1041NewsComment {

	private String commentId;
	private String newsId;
	private String comment;
	/**
	 * A fresh instance holds null here; only setObserver fills it.
	 */
	private UserBrief observer;
	/**
	 * 0 until set, with no check against negative values.
	 */
	private int praiseCount;
	private long t;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public UserBrief getObserver() {
		return observer;
	}

	public void setObserver(UserBrief observer) {
		this.observer = observer;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}
}
