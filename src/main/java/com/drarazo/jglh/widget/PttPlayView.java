/*
 * Plays an audio clip for a fixed duration, optionally together with a BuPttAnimView animation.
 * play starts a PlayTimerCount whose constructor posts START_PALYER to a main-looper handler, and
 * its onFinish posts STOP_PALYER. The handler drives the shared CompAudioPlayer and the animation.
 * The timer is static, so a new play from any instance cancels the previous one.
 */
package com.drarazo.jglh.widget;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.drarazo.jglh.misc.StringUtils;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;

/**
 * 图片/名称+播放控件，播放音频同时用于动画播放
 * 
 * @attention 仅播放
 * 
 */
public class PttPlayView {

	private BuPttAnimView _pttAnimView;

	private String _audioFile;

	private Fragment parFragment;

	private String length = "1s";

	private static final int START_PALYER = 0x0101;
	private static final int STOP_PALYER = 0x0102;

	private Handler playerHandler = null;

	CompAudioPlayer audioPlayer;

	private static PlayTimerCount playTimer;

	public PttPlayView(final Fragment fragment, BuPttAnimView pttAnimView,
			String audioFile, String length) {
		parFragment = fragment;
		_pttAnimView = pttAnimView;
		_audioFile = audioFile;
		this.length = length;
		audioPlayer = CompAudioPlayer.getInstance();

		// The fragment must be attached at construction, since getActivity supplies the main
		// looper that runs the playback calls.
		playerHandler = new Handler(parFragment.getActivity().getMainLooper(),
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == START_PALYER) {
							audioPlayer.play(new File(_audioFile));
							_pttAnimView.start();
						} else if (msg.what == STOP_PALYER) {
							audioPlayer.stop();
							_pttAnimView.stop();
						}
						return false;
					}
				});
	}

	public PttPlayView(final Fragment fragment,final File audioFile, String length) {
		this.parFragment = fragment;
		this.length = length;
		audioPlayer = CompAudioPlayer.getInstance();

		playerHandler = new Handler(parFragment.getActivity().getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == START_PALYER) {
					audioPlayer.play(audioFile);
				} else if (msg.what == STOP_PALYER) {
					audioPlayer.stop();
				}
				return false;
			}

		});
	}

	/**
	 * 点击时，未播放则播放音频文件和图像动画，正在播放则停止
	 */
	public void togger() {
		// Only the first constructor sets _pttAnimView, which this method reads.
		if (!_pttAnimView.isPlaying()) {
			play();
		} else {
			// Stops now and cancels the running timer.
			if (playTimer != null) {
				playTimer.cancel();
			}
			playerHandler.sendEmptyMessage(STOP_PALYER);
		}
	}

	public void play() {
		// Cancels the timer of the clip played before, which would otherwise stop this one.
		if (playTimer != null) {
			playTimer.cancel();
		}
		// length is reduced by StringUtils.getStringDigits and parsed as whole seconds;
		// Integer.valueOf throws NumberFormatException when the result is not a number.
		playTimer = new PlayTimerCount(Integer.valueOf(StringUtils
				.getStringDigits(length)));
		playTimer.start();
	}

	class PlayTimerCount extends CountDownTimer {

		public PlayTimerCount(int second) {
			// One second is added to the run, so a length of 5 gives 6000 ms before onFinish stops
			// playback.
			super(second * 1000 + 1000, 1000);
			playerHandler.sendEmptyMessage(START_PALYER);
		}

		@Override
		public void onFinish() {

			playerHandler.sendEmptyMessage(STOP_PALYER);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
