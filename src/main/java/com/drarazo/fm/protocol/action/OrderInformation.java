/*
 * Copies an order out of a JSONObject once, in the constructor; the getters only read the copied
 * values.
 */
package com.drarazo.fm.protocol.action;

import org.json.JSONObject;

/**
 * One sign-up order of the user (ActionOrderSyncHandler): {orderId, applyTime (ms), status
 * (1 unpaid, 2 paid), action: {the keys of Action}}. A missing key leaves its field empty.
 */
public class OrderInformation {

	private String orderId;
	private long applyTime;
	private int status;
	private Action action;

	public OrderInformation(JSONObject json) {
		// Missing keys give null for orderId and 0 for applyTime and status.
		orderId = json.optString("orderId", null);
		applyTime = json.optLong("applyTime");
		status = json.optInt("status");
		JSONObject act = json.optJSONObject("action");
		// A missing or non-object action still yields an empty Action, so getAction never returns
		// null.
		action = act == null ? new Action() : new Action(act);
	}

	public String getOrderId() {
		return orderId;
	}

	public long getApplyTime() {
		return applyTime;
	}

	public int getStatus() {
		return status;
	}

	public Action getAction() {
		return action;
	}
}
