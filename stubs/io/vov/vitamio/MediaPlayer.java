// Stands in for the Vitamio player SDK: the player handed to Vitamio listeners, wrapping an android.media.MediaPlayer.
package io.vov.vitamio;

import android.media.PlaybackParams;
import android.os.Build;

public class MediaPlayer {
	/** The same values as android.media.MediaPlayer's, so the platform's info codes pass through unchanged. */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int VIDEOQUALITY_HIGH = 16;

	private final android.media.MediaPlayer player;
	private float speed = 1f;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** Speeds other than the current one go to the platform player (Android 6 and later). */
	public void setPlaybackSpeed(float speed) {
		if (speed == this.speed || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		try {
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
			this.speed = speed;
		} catch (RuntimeException e) {
			// not in a state that takes a speed; the player keeps its current one
		}
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
