/*
 * A read-only holder: amount stays text, as the page sent it, and info lists the lines of the
 * bill.
 */
package com.drarazo.fm.protocol.action;

import java.util.List;

/**
 * The payment a web page asks for through JSKitTool.pay, read by gson: {orderID, amount, info}.
 */
public class ActionPayJS {

	private String orderID;
	private String amount;
	private List<OrderItem> info;

	public String getOrderID() {
		return orderID;
	}

	public String getAmount() {
		return amount;
	}

	public List<OrderItem> getInfo() {
		return info;
	}
}
