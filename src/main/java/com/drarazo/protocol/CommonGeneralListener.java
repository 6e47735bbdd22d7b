/*
 * Result callback: failure with a code and message, or success with typed data.
 */
package com.drarazo.protocol;

public interface CommonGeneralListener<T> {
	public void onFailed(final int code, final String message);
	public void onSuccess(final int code, final String message, final T data);
}
