/*
 * Holder pairing a user's detail record with their third-party accounts; UserInformationGetHandler
 * fills it and passes it to the view on success.
 */
package com.drarazo.pta.Protocol.User;

import com.drarazo.pta.Protocol.Auth.ThirdAccount;

import java.util.List;

public class UserInformation {

	UserDetail detail; // 用户信息详情
	List<ThirdAccount> accounts; // 第三方认证信息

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
}
