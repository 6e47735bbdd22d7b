/*
 * A recording screen implements this so the recorder knows where to write and can report back. The
 * recorder asks for the file names and then calls the events as recording starts, ticks, stops or
 * fails.
 */
package com.valnotor.codec;

/**
 * What a recording screen supplies and hears: where voice files go, and the recorder's events.
 * AudioActivity implements the events as empty methods and leaves the two file names to the
 * screen (PtaActivity names them after FileHolder).
 */
public interface AudioListener {

	/**
	 * The directory the voice files are written to.
	 */
	String generatePttDir();

	/**
	 * The path of a new voice file.
	 */
	String generatePttName();

	/**
	 * Called when there is no external storage to write the file to.
	 */
	void notExistedSdCard();

	void startRecorderError();

	void onStartRecorder();

	/**
	 * audioLength is the length of the finished recording, in the same units onTick uses.
	 */
	void onStopRecorder(int audioLength);

	/**
	 * Called each second: the seconds recorded so far and the seconds left.
	 */
	void onTick(int audioLength, Object limitedTime);
}
