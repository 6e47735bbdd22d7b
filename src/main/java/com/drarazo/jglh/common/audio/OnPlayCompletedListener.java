/*
 * A single callback with no arguments, so the receiver learns only that playback ended, not why.
 */
package com.drarazo.jglh.common.audio;

/**
 * Told when a player reaches the end of its file or stops on an error.
 */
public interface OnPlayCompletedListener {

	void playCompleted();
}
