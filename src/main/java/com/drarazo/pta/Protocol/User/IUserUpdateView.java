/*
 * Receives the outcome of a user update: a result code, or a result plus an error code.
 */
package com.drarazo.pta.Protocol.User;

public interface IUserUpdateView {

	void updateUserSuccess(int result);
	void updateUserFailed(int result,int error);
}
