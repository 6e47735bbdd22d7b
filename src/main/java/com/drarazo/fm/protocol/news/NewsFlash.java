/*
 * Models one news flash item, filled either from a JSONObject or through setters. The JSON
 * constructor reads each key in its own try block. A missing or mistyped key is only logged and
 * leaves that field at its default (null or 0), while the other keys still load.
 */
package com.drarazo.fm.protocol.news;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFlash {
	/**
	 * Values expected in type. The constructor stores whatever integer the JSON gives without
	 * checking it against these.
	 */
	public static final int POST = 0;// 类型 文章
	public static final int NOTICE = 1;// 类型 通知
	public static final int ROAD_INFO = 2;// 类型 路况
	private String id;
	private int type;
	private String content;
	private long t;
	protected int isPopup;

	public NewsFlash() {

	}

	public NewsFlash(JSONObject json) {
		try {
			this.id = json.getString("id");
		} catch (JSONException e) {
			Log.e("NewsFlash", e.getMessage());
		}
		try {
			this.type = json.getInt("type");
		} catch (JSONException e) {
			Log.e("NewsFlash", e.getMessage());
		}
		try {
			this.content = json.getString("content");
		} catch (JSONException e) {
			Log.e("NewsFlash", e.getMessage());
		}
		try {
			this.t = json.getLong("t");
		} catch (JSONException e) {
			Log.e("NewsFlash", e.getMessage());
		}
		try {
			this.isPopup = json.getInt("isPopup");
		} catch (JSONException e) {
			Log.e("NewsFlash", e.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public int getIsPopup() {
		return isPopup;
	}

	public void setIsPopup(int isPopup) {
		this.isPopup = isPopup;
	}

}
