/*
 * A plain bean of strings, a long and counters, filled by gson through its fields and updated
 * through its setters. thumb, shareImageUrl and sort have no setters, so they change only through
 * parsing or deserialization.
 */
package com.drarazo.fm.protocol.news;

import java.io.Serializable;

/**
 * A news item of the radio program, read by gson (JSKitTool, NewsDetailActivity) and kept by
 * SQLiteNewsPersistence.
 */
public class News implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored serialized copies readable after compatible field
	 * changes, such as adding a field.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and the other strings stay null when they are absent from the parsed JSON.
	 */
	private String id;
	private String title;
	private String brief;
	private String image;
	private String audio;
	private String url;
	private String thumb;
	private String shareImageUrl;
	private long t;
	private int sort;
	/**
	 * The five counters default to 0 when absent from the JSON. They have setters, so a screen can
	 * change them locally without parsing again.
	 */
	private int readCount;
	private int commentCount;
	private int praiseCount;
	private int angryCount;
	private int sweatCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public int getSort() {
		return sort;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getAngryCount() {
		return angryCount;
	}

	public void setAngryCount(int angryCount) {
		this.angryCount = angryCount;
	}

	public int getSweatCount() {
		return sweatCount;
	}

	public void setSweatCount(int sweatCount) {
		this.sweatCount = sweatCount;
	}
}
