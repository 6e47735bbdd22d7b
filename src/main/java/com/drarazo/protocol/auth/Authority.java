/*
 * A mutable holder with a getter and setter per field. The strings read null and expired reads 0
 * until set, and the setters store values without checks.
 */
package com.drarazo.protocol.auth;

/**
 * The current credential: the uid (a logged-in or a temporary one), its token and expiry.
 */
public class Authority {

	private String uid;

	private String token;

	private long expired;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}
}
