/*
 * Holds a user's public profile. The JSON constructor fills it from org.json, gson can fill it
 * field by field, and toJson writes it back out through gson. getEmptyUserBrief gives a
 * placeholder whose texts are empty rather than null, and UserComparator sorts briefs by uid.
 */
package com.drarazo.protocol.user;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * A user as other users see it. The field names are the JSON keys (gson reads and writes it too).
 * type is a bit mask (16 = DJ or station account).
 */
public class UserBrief implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String label;
	private String portrait;
	private String url;
	private String intro;
	private int gender;
	private int level;
	private int type;

	public UserBrief() {
	}

	/** A missing key leaves its field null or 0. */
	public UserBrief(JSONObject json) {
		uid = json.optString("uid", null);
		name = json.optString("name", null);
		label = json.optString("label", null);
		portrait = json.optString("portrait", null);
		url = json.optString("url", null);
		intro = json.optString("intro", null);
		gender = json.optInt("gender");
		level = json.optInt("level");
		type = json.optInt("type");
	}

	/** A new brief with empty texts, for a message that names no user. */
	public static UserBrief getEmptyUserBrief() {
		// intro stays null and gender, level and type stay 0. Gson skips null fields by default,
		// so it writes no intro key for this brief.
		UserBrief ub = new UserBrief();
		ub.uid = "";
		ub.name = "";
		ub.label = "";
		ub.portrait = "";
		ub.url = "";
		return ub;
	}

	public String toJson() {
		// Gson writes every non-static field under its own name, so renaming a field changes the
		// JSON key; serialVersionUID is static and is left out.
		return new Gson().toJson(this);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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

	public String getIntro() {
		return intro;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Orders users by uid, so a programme's hosts keep one order. */
	public static class UserComparator implements Comparator<UserBrief> {
		@Override
		public int compare(UserBrief a, UserBrief b) {
			// String.valueOf turns a null uid into the text "null", so a missing uid sorts as that
			// word instead of throwing. Against "abc" it compares 'n' with 'a' and sorts after it.
			return String.valueOf(a.uid).compareTo(String.valueOf(b.uid));
		}
	}
}
