/*
 * Holds one traffic report and builds it from a server JSON object. The JSON constructor reads
 * each key in its own try block, so a missing or mistyped key only logs and leaves that field at
 * its default while the other keys are still read. After construction the fields are plain get/set
 * state. toString flattens them into a pipe-separated line for logging.
 */
package com.drarazo.protocol.traffic;

import android.util.Log;

import com.drarazo.protocol.user.UserBrief;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficMessage {

	/**
	 * Codes for the type field; the shown code stores type as read and does not check it against
	 * these values.
	 */
	public static final int REPORT_TYPE_FLOW = 1;//实时状况
	public static final int REPORT_TYPE_JAM = 2;//很堵
	public static final int REPORT_TYPE_ACCIDENT = 3;//事故
	public static final int REPORT_TYPE_CONSTRUCTION = 4;//施工
	public static final int REPORT_TYPE_VIOLATION = 5; //违章
	public static final int REPORT_TYPE_DEVICE = 6;// 设备
	public static final int REPORT_TYPE_FORBIDDEN = 7;//禁行
	public static final int REPORT_TYPE_CONSULTATION = 8;//咨询
	public static final int REPORT_TYPE_OTHER = 9;//其他
	/**
	 * Not read from JSON, so it stays 0 unless setChatCount is called.
	 */
	protected int chatCount=0;

	public int getChatCount() {
		return chatCount;
	}

	public void setChatCount(int chatCount) {
		this.chatCount = chatCount;
	}

	public TrafficMessage() {

	}

	/**
	 * org.json getters throw JSONException when a key is absent, which is why each read is wrapped
	 * on its own. For example, {"messageId":"a","type":2} gives id "a" and type 2, while text,
	 * audio, image, sender and road stay null, t and expired stay 0, and one error is logged for
	 * each missing key.
	 */
	public TrafficMessage(JSONObject json) {
		try {
			id = json.getString("messageId");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		try {
			// Only an object value under "sender" produces a UserBrief; if the key is absent or
			// not an object, the exception is logged and sender stays null.
			JSONObject sender = json.getJSONObject("sender");
			if (sender != null) {
				this.sender = new UserBrief(sender);
			}
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		try {
			type = json.getInt("type");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		try {
			text = json.getString("text");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		try {
			audio = json.getString("audio");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		
		try {
			image = json.getString("image");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		
		try {
			t = json.getLong("t");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		try {
			expired = json.getInt("expired");
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		try {
			// As with sender, road is left null unless "road" holds a JSON object.
			JSONObject road = json.getJSONObject("road");
			if (road != null) {
				this.road = new Road(road);
			}
		} catch (JSONException e) {
			Log.e("TrafficMessage", e.getMessage());
		}
		// Checking has() first keeps an absent status or speech from logging; a present value of
		// the wrong type still logs, and status then stays 0.
		if(json.has("status")){
			try {
				status = json.getInt("status");
			} catch (JSONException e) {
				Log.e("TrafficMessage", e.getMessage());
			}
		}
		if(json.has("speech")){
			try {
				speech = json.getString("speech");
			} catch (JSONException e) {
				Log.e("TrafficMessage", e.getMessage());
			}
		}
		
		
	}

	protected String id;
	protected UserBrief sender;
	protected int type;
	protected String text;
	protected String audio;
	protected String image;
	protected Road road;
	protected long t;
	protected int expired;
	/**
	 * Never filled by the JSON constructor; only setTerm changes it.
	 */
	protected int term;
	protected int status;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("id=" + this.id);
		if (this.sender != null) {
			sb.append("|user=" + this.sender.getUid());
		}
		sb.append("|type=" + this.type);
		if (text != null) {
			sb.append("|text=" + this.text);
		}
		
		if (image != null) {
			sb.append("|image=" + this.image);
		}
		
		if (audio != null) {
			sb.append("|audio=" + this.audio);
		}
		
		if (road != null) {
			// The road part is the name followed by a comma, then the coordinates, and each piece
			// appears only when non-null.
			sb.append("|road=");
			if (this.road.name != null) {
				sb.append(this.road.name);
				sb.append(",");
			}
			if (this.road.coordinate != null) {
				sb.append("x:"+this.road.coordinate.X+",y="+this.road.coordinate.Y);
			}
		}
		sb.append("|t=" + this.t);
		sb.append("|expired=" + this.expired);
		sb.append("|term=" + term);
		sb.append("|chatcount=" + chatCount);
		sb.append("|speech=" + speech);
		
		return sb.toString();
	}

	public String getId() {
		return this.id;
	}

	public void setId(String messageId) {
		this.id = messageId;
	}

	public UserBrief getSender() {
		return this.sender;
	}

	public void setSender(UserBrief sender) {
		this.sender = sender;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudio() {
		return this.audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Road getRoad() {
		return this.road;
	}

	public void setRoad(Road road) {
		this.road = road;
	}

	public long getT() {
		return this.t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public int getExpired() {
		return this.expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	protected String speech;

	public String getSpeech() {
		return speech;
	}

	public void setSpeech(String speech) {
		this.speech = speech;
	}
	
}
