/*
 * Wraps one ErrorResult, which is read and replaced through its accessors.
 */
package com.drarazo.fm.protocol.program;

public class ReviewsResult {
	private ErrorResult error;

	public ErrorResult getError() {
		return error;
	}

	public void setError(ErrorResult error) {
		this.error = error;
	}
}
