// Stands in for the Vitamio player SDK's VideoView: plays through android.media.MediaPlayer (shown on this
// SurfaceView once its surface exists, so audio streams play even while it is hidden) and passes the platform
// player's events on to the Vitamio listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private android.media.MediaPlayer player;
	private MediaPlayer vitamioPlayer;
	private String path;
	private boolean prepared;
	private boolean wantPlaying;
	private SurfaceHolder surface;

	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnErrorListener errorListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		this.path = path;
		open();
	}

	private void open() {
		release();
		final android.media.MediaPlayer p = new android.media.MediaPlayer();
		player = p;
		vitamioPlayer = new MediaPlayer(p);
		final Relay relay = new Relay();
		p.setOnPreparedListener(relay);
		p.setOnCompletionListener(relay);
		p.setOnBufferingUpdateListener(relay);
		p.setOnInfoListener(relay);
		p.setOnErrorListener(relay);
		try {
			p.setDataSource(path);
			if (surface != null)
				p.setDisplay(surface);
			p.prepareAsync();
		} catch (Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (player == p && !relay.onError(p, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
						relay.onCompletion(p);
				}
			});
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	/** Starts now if prepared, else as soon as preparing ends. */
	public void start() {
		wantPlaying = true;
		if (prepared)
			player.start();
	}

	public void pause() {
		wantPlaying = false;
		if (prepared && player.isPlaying())
			player.pause();
	}

	/** Plays on after a pause; after stopPlayback, opens the last path again and plays it. */
	public void resume() {
		if (player == null && path != null) {
			wantPlaying = true;
			open();
		} else {
			start();
		}
	}

	public void stopPlayback() {
		wantPlaying = false;
		release();
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/** The view keeps the size its layout gives it; the platform player scales the video into it. */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	/** The platform decoder has no quality setting. */
	public void setVideoQuality(int quality) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		infoListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
		if (player != null)
			player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		if (player != null)
			player.setDisplay(null);
	}

	/** Passes the current platform player's events on; events of a player already replaced are dropped. */
	private final class Relay implements android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnCompletionListener,
			android.media.MediaPlayer.OnBufferingUpdateListener, android.media.MediaPlayer.OnInfoListener, android.media.MediaPlayer.OnErrorListener {

		@Override
		public void onPrepared(android.media.MediaPlayer mp) {
			if (mp != player)
				return;
			prepared = true;
			if (preparedListener != null)
				preparedListener.onPrepared(vitamioPlayer);
			if (wantPlaying && mp == player)
				mp.start();
		}

		@Override
		public void onCompletion(android.media.MediaPlayer mp) {
			if (mp != player)
				return;
			wantPlaying = false;
			if (completionListener != null)
				completionListener.onCompletion(vitamioPlayer);
		}

		@Override
		public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
			if (mp == player && bufferingListener != null)
				bufferingListener.onBufferingUpdate(vitamioPlayer, percent);
		}

		@Override
		public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
			return mp == player && infoListener != null && infoListener.onInfo(vitamioPlayer, what, extra);
		}

		/** Unhandled errors end in onCompletion, as the platform player does. */
		@Override
		public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
			if (mp != player)
				return true;
			prepared = false;
			wantPlaying = false;
			return errorListener != null && errorListener.onError(vitamioPlayer, what, extra);
		}
	}
}
