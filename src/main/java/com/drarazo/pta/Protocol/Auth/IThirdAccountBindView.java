/*
 * Callbacks for an account bind, with uid, token and expiry on success, or an error code.
 */
package com.drarazo.pta.Protocol.Auth;

public interface IThirdAccountBindView {

	void bindSuccess( String uid, String token, long expired );

	void bindFailed(int ecode);
}
