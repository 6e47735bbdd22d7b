/*
 * Shows a news flash as a toast at the top center with a scrolling marquee text view. It keeps the
 * toast visible past its own long duration by showing it again every second until a configured
 * time has passed. Marquee is a separate helper: a background thread animates a title by growing
 * and then shrinking substrings, posting each step to a handler.
 */
package com.drarazo.fm.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.widget.BuMarqueeTextView;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class NewsFlashToastHolder {

	/**
	 * Read once when the class loads; later changes to the configured time do not affect it.
	 */
	private static final long TOAST_TIME = PtaApplication.getNewsFlashToastTime();

	public static void toast(String newsFlash) {
		// Nothing is shown when StringUtils.isEmpety reports the text empty.
		if (!StringUtils.isEmpety(newsFlash)) {
			Context context = PtaApplication.getApplication();
			LayoutInflater inflater = LayoutInflater.from(context);
			Toast toast = new Toast(context);
			BuMarqueeTextView contentView = (BuMarqueeTextView) inflater.inflate(R.layout.bu_marquee_text, null);
			contentView.setText(newsFlash);
			contentView.init();
			toast.setView(contentView);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
			toast.show();
			contentView.startMarquee();
			// Timing trace: the count starts at the delay, 1000, and each run adds 1000. With a
			// duration of 5000, runs at about 1 s to 5 s push the count to 2000 through 6000. The
			// fifth run exceeds 5000 and cancels both the toast and the timer.
			new ToastCtr(toast).schedule(1000, TOAST_TIME);
		}
	}
	
	/** Re-shows the toast every second until the given duration has passed. */
	static class ToastCtr {
	
		Toast toast;
		/**
		 * Each ToastCtr owns its own Timer and background thread.
		 */
		Timer timer = new Timer();
		long count = 0;
		
		private ToastCtr(Toast toast) {
			this.toast = toast;
		}
	
		public void schedule(long delay, final long duration) {
			count = delay;
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					toast.show();
					count += 1000;
					if (count > duration) {
						toast.cancel();
						// Stops the timer and its thread, so no further re-shows follow.
						timer.cancel();
					}
				}
			}, delay, 1000);
		}
	}
	
	static class Marquee {
	
		/**
		 * Index into titleStr for the current animation step, kept between 1 and the title length.
		 */
		int place = 1;
		String titleStr;
		TextView titleTextView;
	
		public Marquee(String titleStr, TextView titleTextView) {
			this.titleStr = titleStr;
			this.titleTextView = titleTextView;
		}
	
		final private int TEXT_OUT = 4;
		final private int TEXT_IN = 5;
	
		/**
		 * A Handler built without a looper binds to the looper of the thread that creates it.
		 * Marquee must therefore be created on a looper thread, normally the main one, where the
		 * text view is updated.
		 */
		Handler myHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == TEXT_OUT) {
					titleTextView.setText(titleStr.substring(0, place));
				} else if (msg.what == TEXT_IN) {
					titleTextView.setText(titleStr.substring(place, titleStr.length()));
				}
			}
			
		};
	
		/**
		 * Starts a thread that never ends. It shows prefixes of growing length every 300 ms, then
		 * suffixes starting further right every 200 ms, and repeats. For "abc" the text goes "a",
		 * "ab", "abc", "bc", "c", "", then starts again. The handler reads place when it handles
		 * the message, which is normally during the sleep, before place changes.
		 */
		public void menuThread() {
			new Thread() {
				
				@Override
				public void run() {
					boolean control = true;
					while (true) {
						if (control) {
							myHandler.sendEmptyMessage(TEXT_OUT);
							try {
								Thread.sleep(300);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (place >= titleStr.length()) {
								place = 1;
								control = false;
							} else {
								place++;
							}
						} else {
							myHandler.sendEmptyMessage(TEXT_IN);
							try {
								Thread.sleep(200);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (place >= titleStr.length()) {
								place = 1;
								control = true;
							} else {
								place++;
							}
						}
					}
				}
			}.start();
		}
	}

}
