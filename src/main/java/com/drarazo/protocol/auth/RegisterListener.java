/*
 * Receives the outcome of RegisterHandler.registe: an Authority or an error code.
 */
package com.drarazo.protocol.auth;

public interface RegisterListener {

    public void registeSuccess(Authority info);
    
    public void registeFailed(int code);
    
}
