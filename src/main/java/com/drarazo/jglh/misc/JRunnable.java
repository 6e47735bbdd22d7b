/*
 * Lets a Runnable post itself to a new Handler on the calling thread's Looper, and cancel it
 * later.
 */
package com.drarazo.jglh.misc;

import android.os.Handler;

public abstract class JRunnable implements Runnable {

	Handler h;

	public void start() {
		h = new Handler();
		h.post(this);
	}

	/**
	 * The value goes straight to postDelayed, so it is in milliseconds.
	 */
	public void startDelay(long second) {
		h = new Handler();
		h.postDelayed(this, second);
	}

	public void stop() {
		if (h != null) {
			h.removeCallbacks(this);
		}
	}

}
