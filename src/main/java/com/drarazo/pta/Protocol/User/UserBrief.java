/*
 * Subclasses the shared brief so that this package has its own type; create builds one from JSON
 * exactly as the JSON constructor does.
 */
package com.drarazo.pta.Protocol.User;

import org.json.JSONObject;

/**
 * The sender of a message as other users see it: the radio program's bean of the same name.
 */
public class UserBrief extends com.drarazo.protocol.user.UserBrief {

	private static final long serialVersionUID = 1L;

	public UserBrief() {
	}

	public UserBrief(JSONObject json) {
		super(json);
	}

	/**
	 * A missing key leaves its field null or 0.
	 */
	public static UserBrief create(JSONObject json) {
		return new UserBrief(json);
	}
}
