/*
 * Counts down in one-second steps on a Handler created by start, which uses the calling thread's
 * Looper. The runnable calls onTick on each step and onFinish at zero. For example, start(3) ticks
 * with left 2 at once, 1 after a second, and 0 after two seconds, then finishes at three seconds.
 */
package com.drarazo.jglh.widget;

import android.os.Handler;

public class CustomCountDown {
	Handler handler = null;
	OnFinishListener finishListener;
	int totalSecs;
	int remainSecs = 0;
	boolean isCancel = false;

	public OnFinishListener getFinishListener() {
		return finishListener;
	}

	public void setFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public interface OnFinishListener {
		void onTick(int total, int left);

		void onFinish();
	}

	public CustomCountDown(OnFinishListener finishListener, int noOfSeconds) {
		this.totalSecs = noOfSeconds;
		this.finishListener = finishListener;
	}

	/**
	 * This is true from start until the runnable clears the handler.
	 */
	public boolean isOnGoing() {
		return handler != null;
	}

	/**
	 * cancel only sets a flag. The next scheduled run, up to a second later, sees it and clears
	 * the handler, so isOnGoing stays true until then.
	 */
	public void cancel() {
		isCancel = true;
	}

	public void start() {
		// Pending steps from an earlier start are removed, so a restart does not run two
		// countdowns at once.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		isCancel = false;
		remainSecs = totalSecs;
		handler = new Handler();

		handler.post(new Runnable() {

			@Override
			public void run() {

				if (isCancel) {
					handler = null;
				} else {
					if (remainSecs > 0) {
						remainSecs--;
						if (finishListener != null) {
							finishListener.onTick(totalSecs, remainSecs);
						}
						handler.postDelayed(this, 1000);
					} else {
						// 时间已到
						if (finishListener != null) {
							// remove any pending posts of callbacks to the
							// runnable
							handler.removeCallbacks(this);
							// The handler is cleared before onFinish, so isOnGoing already reports
							// false inside the callback.
							handler = null;
							finishListener.onFinish();
						}
					}
				}

			}
		});
	}

	public void start(int secsToCount) {
		totalSecs = secsToCount;
		start();
	}
}
