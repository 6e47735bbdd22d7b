/*
 * Callbacks for a verification code request, each carrying the request type alongside the value or
 * error code.
 */
package com.drarazo.pta.Protocol.Auth;

public interface IVerificationCodeRequestView {
 
    void requestVerificationCodeFailed( int errorCode, int type  );

    void requestVerificationCodeSuccess( int value, int type  );
}
