/*
 * Receives the outcome of a phone change: a result code or an error code.
 */
package com.drarazo.pta.Protocol.User;

public interface IUserChangePhoneNum {

	void onSuccess(int result);
	void onError(int error);
}
