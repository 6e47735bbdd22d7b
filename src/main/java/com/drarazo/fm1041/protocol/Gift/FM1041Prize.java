/*
 * Turns a prize JSON object into a bean through create and keeps its three strings for display. It
 * is Serializable with a fixed version number, so instances can be written out and read back.
 */
package com.drarazo.fm1041.protocol.Gift;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A prize of the shake game (the "prize" of /user/{uid}/prizes); thumb is the resource id of its
 * picture.
 */
public class FM1041Prize implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String thumb;

	/**
	 * A missing key leaves its field null.
	 */
	public static FM1041Prize create(JSONObject json) {
		FM1041Prize o = new FM1041Prize();
		// optString with a null fallback keeps a missing key distinct from a present one. A value
		// of another JSON type, such as a number, comes back as its text.
		o.id = json.optString("id", null);
		o.name = json.optString("name", null);
		o.thumb = json.optString("thumb", null);
		return o;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
