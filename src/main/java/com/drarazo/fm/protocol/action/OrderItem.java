/*
 * A read-only gson holder: a missing count stays 0 and a missing name stays null.
 */
package com.drarazo.fm.protocol.action;

/**
 * One line of a bill a web page asks to pay (ActionPayJS), read by gson.
 */
public class OrderItem {

	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
