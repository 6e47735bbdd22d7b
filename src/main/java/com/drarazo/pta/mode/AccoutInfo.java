/*
 * Holds one account's sign-in data as plain fields with getters and setters. Nothing is checked or
 * derived.
 */
package com.drarazo.pta.mode;

import java.util.List;

/**
 * The account of this device (AccoutInfoHolder keeps one row): its uid, the name and password it
 * signed in with, the token with its expiry and the bound third-party accounts.
 */
public class AccoutInfo {

	private String uid;
	private String userName;
	private String password;
	private String token;
	/**
	 * Kept exactly as given and 0 when unset; its unit is whatever the caller that sets it uses.
	 */
	private long expired;
	private List<ThirdAccoutInfo> thirdAccounts;

	public AccoutInfo() {
	}

	/**
	 * Builds an account from a sign-in result; userName, password and thirdAccounts stay null
	 * until set.
	 */
	public AccoutInfo(String uid, String token, long expired) {
		this.uid = uid;
		this.token = token;
		this.expired = expired;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this object.
	 */
	public List<ThirdAccoutInfo> getThirdAccounts() {
		return thirdAccounts;
	}

	public void setThirdAccounts(List<ThirdAccoutInfo> thirdAccounts) {
		this.thirdAccounts = thirdAccounts;
	}
}
