/*
 * Plain data holder for one news flash item, made of its text content and a long value t.
 */
package com.drarazo.fm1041.protocol.news;

public class NewsFlash {

	private String content;

	private long t;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

}
