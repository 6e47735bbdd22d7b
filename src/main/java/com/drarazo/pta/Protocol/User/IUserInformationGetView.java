/*
 * Receives fetched user information on success, or an integer error code on failure.
 */
package com.drarazo.pta.Protocol.User;

public interface IUserInformationGetView {

	void getUserInfoSuccess(UserInformation info);
	void getUserInfoFailed(int result);
}
