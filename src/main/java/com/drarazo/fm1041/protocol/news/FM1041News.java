/*
 * A plain news bean: every field is read and written through its getter and setter with no checks.
 * It is Serializable with a fixed version number, so instances survive Java serialization.
 */
package com.drarazo.fm1041.protocol.news;

import java.io.Serializable;

/**
 * A news item of the station (/news); image is the resource id of its picture.
 */
public class FM1041News implements Serializable {

	private static final long serialVersionUID = 1L;

	private String newsId;
	private String title;
	private String image;
	private String brief;
	private String newsUrl;
	/**
	 * Held as the long it was set to, with no conversion; 0 until set.
	 */
	private long t;
	private String source;
	/**
	 * Holds whatever it was set to. Nothing here keeps it in step with the comments actually
	 * loaded.
	 */
	private int commentCount;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
