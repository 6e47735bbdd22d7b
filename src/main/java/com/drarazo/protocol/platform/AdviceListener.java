/*
 * Callback contract for AdviceHandler; adviceId is the raw response body.
 */
package com.drarazo.protocol.platform;

public interface AdviceListener {
	void adviceSuccess(String adviceId);

	void adviceFailed(int errorcode);
}
