/*
 * Builds a presenter bean from one JSON object through create, copying seven keys into fields of
 * the same names. The getters then hand them out, and the setters overwrite without checks. It is
 * Serializable with a fixed version number, so instances can be written out and read back.
 */
package com.drarazo.fm1041.protocol.Program;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A presenter of a programme (the "djs" of /programs): url is the presenter's page, uid the
 * account, type the order they are listed in.
 */
public class FM1041DiscJockey implements Serializable {

	/**
	 * Serialization compares this number on reading, so it stays fixed while the field set remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int gender;
	private String portrait;
	private String url;
	private String uid;
	private int type;

	/**
	 * A missing key leaves its field null or 0.
	 */
	public static FM1041DiscJockey create(JSONObject json) {
		FM1041DiscJockey o = new FM1041DiscJockey();
		o.id = json.optString("id", null);
		o.name = json.optString("name", null);
		// optInt yields 0 for a missing key or a value that cannot be read as a number. A gender
		// of 0 therefore cannot be told apart from no gender.
		o.gender = json.optInt("gender");
		o.portrait = json.optString("portrait", null);
		o.url = json.optString("url", null);
		o.uid = json.optString("uid", null);
		// Takes the same 0 default as gender, so a presenter without a type looks exactly like one
		// of type 0.
		o.type = json.optInt("type");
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
