/*
 * Callbacks for login: the issued uid, token and expiry, or an error code.
 */
package com.drarazo.protocol.auth;

public interface LoginListener
{
	// 登录成功
	public void loginSuccess(String uid, String token, long expired);

	// 登录失败
	public void loginFailed(int errorcode);
}
