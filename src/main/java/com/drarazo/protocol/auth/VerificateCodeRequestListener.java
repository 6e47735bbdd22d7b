/*
 * Receives verification-code results with the PHONE or EMAIL type that was requested.
 */
package com.drarazo.protocol.auth;

public interface VerificateCodeRequestListener {

	public void requestVerificationCodeSuccess(int result, int type);
    
    public void requestVerificationCodeFailed(int errorcode, int type);
    
}
