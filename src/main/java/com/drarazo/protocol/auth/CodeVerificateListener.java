package com.drarazo.protocol.auth;

/**
 * 消息验证码协议处理回调接口
 * 
 */
public interface  CodeVerificateListener
{
	// 验证成功
	public void verificateSuccess(int result, int type);

	// 验证失败
	public void verificateFailed(int errorcode, int type);
}
