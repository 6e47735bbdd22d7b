package com.drarazo.protocol.auth;

/**
 * 密码重置协议处理回调接口
 *
 */
public interface PasswordResetListener
{
	// 密码重置成功
	public void resetPasswordSuccess();

	// 密码重置失败
	public void resetPasswordFailed(int errorcode);
}
