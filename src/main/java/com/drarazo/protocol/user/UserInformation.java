/*
 * Holds a user's detail record and list of linked third-party accounts, filled either from a
 * server JSON object or through the setters, and turned back into text by toJson. The constructor
 * parses "detail" and "accounts" in separate try blocks, so a failure in one leaves the other
 * intact. Parse errors are only logged and never thrown.
 */
package com.drarazo.protocol.user;

import android.util.Log;

import com.drarazo.protocol.auth.ThirdAccount;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInformation {
	UserDetail detail;
	List<ThirdAccount> accounts;
	
	public UserInformation() {}
	
	public UserInformation(JSONObject json) {
		try {
			JSONObject jsonDetail = json.getJSONObject("detail");
			if (jsonDetail != null) {
				// If "detail" is missing or not an object, getJSONObject throws and detail stays
				// null.
				this.detail = new UserDetail(jsonDetail);
			}
		} catch (JSONException e) {
			Log.e("UserInformation", e.getMessage());
		}
		
		try {
			// The list is created before the array is read, so a missing "accounts" key leaves an
			// empty list rather than null. A bad entry stops the loop but keeps the accounts
			// parsed before it.
			this.accounts = new LinkedList<ThirdAccount>();
			JSONArray jsonAccounts = json.getJSONArray("accounts");
			int count = jsonAccounts.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonAccount = jsonAccounts.getJSONObject(i);
				if (jsonAccount != null) {
					ThirdAccount account = new ThirdAccount(jsonAccount);
					this.accounts.add(account);
				}
			}
		} catch (JSONException e) {
			Log.e("UserInformation", e.getMessage());
		}
	}
	
	public UserDetail getDetail() {
		return detail;
	}

	public void setDetail(UserDetail detail) {
		this.detail = detail;
	}

	public List<ThirdAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<ThirdAccount> accounts) {
		this.accounts = accounts;
	}
	
	/**
	 * Keys are written without quotes, e.g. {detail:{...},accounts:[a,b]}. Null fields become
	 * detail:null or accounts:null, and an empty list becomes accounts:[].
	 */
	public String toJson() {
		StringBuffer buf = new StringBuffer("{");
		if (detail == null) buf.append("detail:null,");
		else buf.append("detail:").append(detail.toJson()).append(",");
		
		if (accounts != null) {
			buf.append("accounts:[");
			for (ThirdAccount account : accounts) {
				buf.append(account.toJson()).append(",");
			}
			// With two accounts the buffer holds "accounts:[a,b," at this point, and the last
			// character becomes "]".
			if (accounts.size() > 0) {
				// replace the trailing comma with the closing bracket
				int last = buf.length()-1;
				buf.replace(last, last + 1, "]");
			}
			else buf.append("]");
		}
		else {
			buf.append("accounts:null");
		}
		
		buf.append("}");
		return buf.toString();
	}
}
