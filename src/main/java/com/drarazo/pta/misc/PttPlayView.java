/*
 * Starts a voice clip on the shared CompAudioPlayer and schedules a stop on the activity's main
 * looper. A static counter shared by every instance lets only the newest play's timer stop the
 * player.
 */
package com.drarazo.pta.misc;

import android.os.Handler;

import com.drarazo.pta.app.PtaActivity;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;

/**
 * Plays a recorded voice clip (as the radio program's com.drarazo.jglh.widget.PttPlayView does
 * with a file) and stops the player one second after the clip's length.
 */
public class PttPlayView {

	/**
	 * Rises on each play() in any instance. A timer whose id is no longer current does nothing, so
	 * an older clip's timer never cuts off a newer one.
	 */
	private static int playCount;

	private final Handler handler;
	private final File audioFile;
	private final int seconds;

	/**
	 * length: the clip's whole seconds.
	 */
	public PttPlayView(PtaActivity activity, File audioFile, String length) {
		this.handler = new Handler(activity.getMainLooper());
		this.audioFile = audioFile;
		// A length that is not a whole number makes the constructor throw NumberFormatException.
		this.seconds = Integer.parseInt(length);
	}

	public void play() {
		CompAudioPlayer.getInstance().play(audioFile);
		final int id = ++playCount;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (id == playCount) {
					CompAudioPlayer.getInstance().stop();
				}
			}
		}, seconds * 1000L + 1000);
	}
}
