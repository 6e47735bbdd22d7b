/*
 * A read-only gson holder. type is kept as text such as "1", not as a number, and being
 * Serializable lets the whole message travel in an Intent extra.
 */
package com.drarazo.fm.protocol.ads;

import java.io.Serializable;

/**
 * The extras of a push message, read by gson: type (1 text, 2 action, 3 news, 4 link), busiId
 * (the action's or news' id), title and link.
 */
public class JpushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String busiId;
	private String title;
	private String link;

	public String getType() {
		return type;
	}

	public String getBusiId() {
		return busiId;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
