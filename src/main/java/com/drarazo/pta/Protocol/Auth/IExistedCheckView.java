/*
 * Receives ExistedCheckHandler results; value is the server's integer reply, and type repeats the
 * request's type.
 */
package com.drarazo.pta.Protocol.Auth;

public interface IExistedCheckView 
{
    void checkFailed( int errorCode,int type  );

    void checkSuccess( int value, int type  );
}
