/*
 * Gson fills these fields directly, and there are no setters, so each value is null when the JSON
 * lacks that key.
 */
package com.drarazo.jglh.action;

/**
 * What the shop page answers to "getShareData", read by gson: {shareUrl, title, thumbData}.
 */
public class WemartShare {

	private String shareUrl;
	private String title;
	private String thumbData;

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbData() {
		return thumbData;
	}
}
