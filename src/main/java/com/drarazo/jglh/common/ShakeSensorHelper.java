/*
 * Plays a shake sound through a SoundPool. loadShakeSound creates the pool and loads three asset
 * sounds on a background thread under keys 0, 1 and 2, and playShakeSound plays key 0.
 */
package com.drarazo.jglh.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.io.IOException;

public class ShakeSensorHelper {
	private Context mContext;
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap = new SparseIntArray();

	public ShakeSensorHelper(Context context) {
		mContext = context;
	}

	public void loadShakeSound() {
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

		new Thread() {
			public void run() {
				try {

					soundPoolMap
							.put(0,
									soundPool
											.load(mContext.getAssets().openFd(
													"sound/shake_sound_male.mp3"),
													1));

					soundPoolMap.put(1,
							soundPool.load(mContext.getAssets().openFd(
									"sound/shake_match.mp3"), 1));

					soundPoolMap.put(2,
							soundPool.load(mContext.getAssets().openFd(
									"sound/shake_nomatch.mp3"), 1));

				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	public void playShakeSound() {
		try {
			// Until loading has stored key 0, the map returns 0 for it. The sound plays once at
			// full volume, with no loop, at 1.2 times normal rate.
			soundPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
		} catch (Exception e) {

		}
	}

}
