/*
 * Result callback: failure with a code and message, or success carrying a raw string.
 */
package com.drarazo.protocol;

public interface CommonListener {
	public void onFailed(final int code, final String message);
	public void onSuccess(String data);
}
