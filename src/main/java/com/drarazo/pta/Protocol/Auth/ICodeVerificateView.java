/*
 * Receives CodeVerificateHandler results; type repeats the value passed to verificate.
 */
package com.drarazo.pta.Protocol.Auth;

public interface ICodeVerificateView 
{
    void verificateCodeFailed( int errorCode, int type  );

    void verificateCodeSuccess( int value, int type  );
}
