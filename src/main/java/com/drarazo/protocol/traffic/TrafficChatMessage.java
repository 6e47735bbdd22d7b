/*
 * Represents one chat message tied to a traffic item: its id, sender, recipient, content type,
 * content, timestamp t and trafficId. The JSON constructor reads each key in its own try block and
 * logs any JSONException, so one missing key leaves only that field at null or 0. The empty
 * constructor plus the setters let a message be built by hand.
 */
package com.drarazo.protocol.traffic;

import android.util.Log;

import com.drarazo.protocol.user.UserBrief;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficChatMessage {

	// 消息内容类型
	public static final int CONTENT_TEXT = 0;
    	
	public static final int CONTENT_AUDIO = 1;
    	
	public static final int CONTENT_IMAGE = 2;

	

	// 单条消息ID
	protected String id;

	protected UserBrief sender;

	protected String to;

	protected int type;

	protected String content;

	protected long t;
	
	protected String trafficId;

	
	public String getTrafficId() {
		return trafficId;
	}

	public void setTrafficId(String trafficId) {
		this.trafficId = trafficId;
	}



	public TrafficChatMessage() {

	}

	public TrafficChatMessage(JSONObject json) {
		try {
			this.id = json.getString("id");
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}

		try {
			// getJSONObject throws instead of returning null when "sender" is missing or not an
			// object, so sender then stays null; otherwise the nested object goes to the UserBrief
			// constructor.
			JSONObject jsonSender = json.getJSONObject("sender");
			if (jsonSender != null)
				this.sender = new UserBrief(jsonSender);
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}

		try {
			this.to = json.getString("to");
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}

		try {
			// Compared against the CONTENT_* constants; a missing key leaves 0, the same value as
			// CONTENT_TEXT.
			this.type = json.getInt("type");
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}

		try {
			this.content = json.getString("content");
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}

		try {
			this.t = json.getLong("t");
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}
		
		try {
			this.trafficId = json.getString("trafficId");
		} catch (JSONException e) {
			Log.e("ChatMessage", e.getMessage());
		}
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// 消息发出用户简要信息
	public UserBrief getSender() {
		return sender;
	}

	public void setSender(UserBrief sender) {
		this.sender = sender;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	// 消息内容类型，默认为0 0)文本格式消息,直接解析content内容, 1)音频,需下载,
	// 2)图片,需下载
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
	

	
}
