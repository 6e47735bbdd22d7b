package com.drarazo.protocol.user;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The logged-in user's own profile (the "detail" of /user/information). gender: 0 unset, 1 male,
 * 2 female.
 */
public class UserDetail {

	public static final String[] GENDER_DESCR = { "未设置", "男", "女" };

	private String uid;
	private String name;
	private String phone;
	private String label;
	private String portrait;
	private int gender;
	private int level;
	private int type;

	public UserDetail() {
	}

	/** A missing key leaves its field null or 0. */
	public UserDetail(JSONObject json) {
		uid = json.optString("uid", null);
		name = json.optString("name", null);
		phone = json.optString("phone", null);
		label = json.optString("label", null);
		portrait = json.optString("portrait", null);
		gender = json.optInt("gender");
		level = json.optInt("level");
		type = json.optInt("type");
	}

	public String toJson() {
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

	public void setPhone(String phone) {
		this.phone = phone;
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

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getLevel() {
		return level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
