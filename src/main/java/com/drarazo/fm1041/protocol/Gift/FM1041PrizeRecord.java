/*
 * Serializable value object for one prize record: an id, a timestamp t, a source string, a code, a
 * description, plus the owning user and the prize. create fills only the five scalar fields from a
 * JSON object, and callers attach user and prize afterwards with the setters, as
 * FM1041PrizeRecordSyncHandler does.
 */
package com.drarazo.fm1041.protocol.Gift;

import android.util.Log;

import com.drarazo.pta.Protocol.User.UserBrief;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FM1041PrizeRecord implements Serializable {

	private static final long serialVersionUID = -811185047834631335L;
	protected String id, source, code, desc;
	protected long t;
	protected UserBrief user;
	protected FM1041Prize prize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserBrief getUser() {
		return user;
	}

	public void setUser(UserBrief user) {
		this.user = user;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * Alias for source: it reads and writes the same field, so setProgramId overwrites any source
	 * value and setSource overwrites any program id.
	 */
	public String getProgramId() {
		return source;
	}

	public void setProgramId(String programId) {
		this.source = programId;
	}

	public FM1041Prize getPrize() {
		return prize;
	}

	public void setPrize(FM1041Prize prize) {
		this.prize = prize;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Each key is copied only when it is present and not JSON null, so absent keys leave the field
	 * defaults (null strings, t of 0). On a JSONException, such as a non-numeric t, parsing stops
	 * and the partly filled record is still returned rather than null.
	 */
	public static FM1041PrizeRecord create(JSONObject object) {
		FM1041PrizeRecord record = new FM1041PrizeRecord();
		try {
			if (object.has("id") && !object.isNull("id"))
				record.setId(object.getString("id"));

			if (object.has("t") && !object.isNull("t"))
				record.setT(object.getLong("t"));

			if (object.has("source") && !object.isNull("source"))
				record.setSource(object.getString("source"));

			if (object.has("code") && !object.isNull("code"))
				record.setCode(object.getString("code"));

			if (object.has("desc") && !object.isNull("desc"))
				record.setDesc(object.getString("desc"));

		} catch (JSONException e) {
			Log.e("FM1041PrizeRecord.create", "JSONExcetion");
		}

		return record;
	}

}
