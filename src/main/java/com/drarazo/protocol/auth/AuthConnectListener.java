/*
 * Callbacks for the connect check: the returned uid, or an error code.
 */
package com.drarazo.protocol.auth;

public interface AuthConnectListener
{
    // 身份连接检测成功
    public void connectSuccess(String uid);

    // 身份连接检测失败
    public void connectFailed(int errorcode);
}
