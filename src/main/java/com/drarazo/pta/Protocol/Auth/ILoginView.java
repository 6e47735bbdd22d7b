/*
 * Receives LoginHandler results: uid, token and expiry on success, or a numeric error code.
 */
package com.drarazo.pta.Protocol.Auth;

public interface ILoginView {

    void loginSuccess( String uid, String token,long expired  );
    
    void loginFailed( int ecode );
}
