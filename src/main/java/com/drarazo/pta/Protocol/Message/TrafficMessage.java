/*
 * Holds one traffic report and builds it from a JSON object. create fills the fields from a
 * JSONObject, tolerates a few absent keys, and defaults image and audio to empty strings. getText
 * can reflow the text into lines of fixed width. Instances are Serializable, so any change to the
 * fields affects whether previously serialized copies can be read.
 */
package com.drarazo.pta.Protocol.Message;

import android.util.Log;

import com.drarazo.pta.Protocol.Navigation.RoadInformation;
import com.drarazo.pta.Protocol.User.UserBrief;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficMessage implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the fields remain compatible; change
	 * it only when the serialized form must break.
	 */
	private static final long serialVersionUID = 5699434430551125413L;

	protected String messageId;
	protected UserBrief sender;
	protected RoadInformation road;
	protected int reportType;
	protected int level;
	protected int orient;
	protected String text;
	/**
	 * Set to empty strings, never null, by create when the key is missing or null.
	 */
	protected String audio;
	protected String image;
	protected double x;
	protected double y;
	protected long t;
	protected long expired;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public UserBrief getSender() {
		return sender;
	}

	public void setSender(UserBrief sender) {
		this.sender = sender;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOrient() {
		return orient;
	}

	public void setOrient(int orient) {
		this.orient = orient;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * With isHorizontal, splits text into chunks of countPerlLine characters, each followed by a
	 * newline: "abcdefg" with 3 gives "abc\ndef\ng\n". countPerlLine must be positive. Null or
	 * empty text then gives "". Without isHorizontal, text is returned unchanged, possibly null.
	 */
	public String getText(boolean isHorizontal, int countPerlLine) {
		String result = "";
		if (isHorizontal) {
			StringBuilder sb = new StringBuilder();
			if (text != null) {
				for (int index = 0; index < text.length(); index += countPerlLine) {
					int toLength = index + countPerlLine;
					// Clamps the last chunk to the end of the string so that substring stays in
					// range.
					if (toLength >= text.length()) {
						toLength = text.length();
					}

					sb.append(new StringBuilder(text.substring(index,
							toLength)).append("\n").toString());
				}
			}
			result = sb.toString();
		} else {
			result = text;
		}
		return result;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public RoadInformation getRoad() {
		return road;
	}

	public void setRoad(RoadInformation road) {
		this.road = road;
	}

	/**
	 * messageId and type are optional; text, x, y, t, level, orient and expired are required. A
	 * missing required key is logged, and the partly filled message is still returned. Fields set
	 * before the failure keep their values, and later ones keep their defaults. road and sender
	 * are never set here.
	 */
	public static TrafficMessage create(JSONObject messageObject) {
		TrafficMessage message = new TrafficMessage();
		try {
			if (messageObject.has("messageId")) {
				message.setMessageId(messageObject.getString("messageId"));
			}
			if (messageObject.has("type")) {
				// The JSON key "type" fills reportType.
				message.setReportType(messageObject.getInt("type"));
			}
			if (messageObject.has("image")
					&& !messageObject.isNull("image")) {
				message.setImage(messageObject.getString("image"));
			} else {
				message.setImage("");
			}
			if (messageObject.has("audio")
					&& !messageObject.isNull("audio")) {
				message.setAudio(messageObject.getString("audio"));
			} else {
				message.setAudio("");
			}
			message.setText(messageObject.getString("text"));
			message.setX(messageObject.getDouble("x"));
			message.setY(messageObject.getDouble("y"));
			message.setT(messageObject.getLong("t"));
			message.setLevel(messageObject.getInt("level"));
			message.setOrient(messageObject.getInt("orient"));
			message.setExpired(messageObject.getLong("expired"));
		} catch (JSONException e) {
			Log.e("TrafficMessage", "JsonExcetion", e);
		}
		return message;
	}
}
