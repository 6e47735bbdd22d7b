/*
 * Callbacks for a password reset outcome, with an error code on failure.
 */
package com.drarazo.pta.Protocol.Auth;

public interface IPasswordResetView {
	
	void resetPasswordSuccess();
	
	void resetPasswordFailed(int errorCode);

}
