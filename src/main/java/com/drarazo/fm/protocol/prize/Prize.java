/*
 * Copies id and name out of a JSONObject once. A missing key leaves null, and the fields are
 * protected so subclasses can read them.
 */
package com.drarazo.fm.protocol.prize;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The prize of a prize record: {id, name}.
 */
public class Prize implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected String name;

	public Prize(JSONObject json) {
		id = json.optString("id", null);
		name = json.optString("name", null);
	}
}
