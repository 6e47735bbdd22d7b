package com.drarazo.protocol.user;

/**
 * Callbacks that report a field update's success or error code, echoing its type.
 */
public interface UserUpdateListener {
	public void updateUserSuccess(int type);
	public void updateUserFailed(int errorcode, int type);
}
