/*
 * Pairs a traffic id with its chat message count, read from the "trafficId" and "count" keys of a
 * JSON object. A null object leaves the fields at null and 0; a missing key logs its error and
 * leaves only that field unset.
 */
package com.drarazo.protocol.traffic;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficChatCount {

	String trafficId;
	
	int chatCount;

	public String getTrafficId() {
		return trafficId;
	}

	public void setTrafficId(String trafficId) {
		this.trafficId = trafficId;
	}

	public int getChatCount() {
		return chatCount;
	}

	public void setChatCount(int chatCount) {
		this.chatCount = chatCount;
	}
	
	public TrafficChatCount(JSONObject json) {
		if(json != null) {
		
			try {
				this.trafficId = json.getString("trafficId");
			} catch (JSONException e) {
				Log.e("ChatMessage", e.getMessage());
			}

			try {
				this.chatCount = json.getInt("count");
			} catch (JSONException e) {
				Log.e("ChatMessage", e.getMessage());
			}
		}
	}
}
