/*
 * Callbacks for registration, passing an Authority on success or an error code on failure.
 */
package com.drarazo.pta.Protocol.Auth;

public interface IRegisterView {
	void registeSuccess( Authority authority );

	void registeFailed(int errorCode );
}
