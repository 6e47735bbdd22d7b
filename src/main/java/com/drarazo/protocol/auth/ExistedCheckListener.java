/*
 * Callbacks for the existence check, with the result values checkSuccess can receive; the request
 * type is echoed back.
 */
package com.drarazo.protocol.auth;

/**
 * 手机号或邮箱存在性检测协议处理回调接口
 *
 */
public interface ExistedCheckListener
{
	public static final int CHECK_UNEXISTED	= 0; // 未使用

	public static final int CHECK_EXISTED	= 1; // 已使用

	// 检测成功，在此方法中检测的结果
	public void checkSuccess(int result, int type);

	// 检测失败
	public void checkFailed(int errorcode, int type);
}
