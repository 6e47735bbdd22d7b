package com.drarazo.protocol.user;

/**
 * Callbacks that receive the uploaded portrait's resource string or an error code.
 */
public interface UserPortraitListener {
	public void setUserPortraitSuccess(String resource);
	public void setUserPortraitFailed(int errorcode);
}
