/*
 * The callback carries no arguments, so the listener gets neither a file nor a duration from it.
 */
package com.drarazo.jglh.common.audio;

/**
 * Told when the recording overlay closes at the end of a recording.
 */
public interface OnRecordCompleteListener {

	void recordCompleted();
}
