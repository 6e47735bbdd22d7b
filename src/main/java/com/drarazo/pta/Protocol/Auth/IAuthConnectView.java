/*
 * Callbacks for AuthConnectHandler: the platform string on success, or an error code on failure.
 */
package com.drarazo.pta.Protocol.Auth;

public interface IAuthConnectView 
{
	void connectPlatformSuccess( String platform ); 

	void connectPlatformFailed( int ecode ); 
}
