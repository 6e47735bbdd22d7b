/*
 * Callback pair that receives fetched user information or an error code.
 */
package com.drarazo.protocol.user;

public interface UserInformationListener {
	public void getUserInfoSuccess(UserInformation info);
	public void getUserInfoFailed(int errorcode);
}
