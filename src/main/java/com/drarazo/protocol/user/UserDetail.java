/*
 * Extends the public brief with the phone, which is read from the same JSON object as the brief's
 * fields.
 */
package com.drarazo.protocol.user;

import org.json.JSONObject;

/**
 * The logged-in user's own profile (the "detail" of /user/information): the brief and the phone.
 * gender: 0 unset, 1 male, 2 female.
 */
public class UserDetail extends UserBrief {

	/**
	 * Indexed by gender, so only 0, 1 and 2 have a text.
	 */
	public static final String[] GENDER_DESCR = { "未设置", "男", "女" };

	private String phone;

	public UserDetail() {
	}

	/** A missing key leaves its field null or 0. */
	public UserDetail(JSONObject json) {
		super(json);
		phone = json.optString("phone", null);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
