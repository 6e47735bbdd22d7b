/*
 * Holds news flash texts in a queue and forwards them one at a time as broadcasts. A timer created
 * with the singleton sends at most one queued item every CHECK__TIME milliseconds, with the first
 * check one interval after creation. The concurrent queue lets producers on other threads add
 * items while the timer thread drains them.
 */
package com.drarazo.fm.news;

import com.drarazo.pta.boot.PtaApplication;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NewsFlashTransferHolder {

	private static String TAG = NewsFlashTransferHolder.class.getName();

	private static NewsFlashTransferHolder instance = null;

	private static final long CHECK__TIME = PtaApplication.getNewsFlashCheckQueueTime();

	private Queue<String> sendQueue = null;

	private Timer timer = null;

	private NewsFlashTransferHolder() {
		sendQueue = new ConcurrentLinkedQueue<String>();
		timer = new Timer();
		timer.schedule(new NewsFlashTask(), CHECK__TIME, CHECK__TIME);
	}

	private class NewsFlashTask extends TimerTask {

		@Override
		public void run() {
			if (sendQueue.size() > 0) {
				// The item is peeked and removed only after sendMessage returns, so it leaves the
				// queue once its broadcast has been handed off.
				String dataPack = sendQueue.peek();
				PtaDebug.d(TAG, dataPack.toString());

				sendMessage(dataPack);

				sendQueue.poll();
			}
		}

	}

	/**
	 * Creating the instance also starts the timer, so flashes are forwarded only after the first
	 * call here.
	 */
	public static NewsFlashTransferHolder getInstance() {
		if (instance == null) {
			instance = new NewsFlashTransferHolder();
		}
		return instance;
	}

	public void addRequestQueue(String dataPack) {
		sendQueue.add(dataPack);
	}

	private void sendMessage(String dataPack) {
		NewsFlashToastReceiver.NewsFlashBroadcastHolder.sentBroadCast(dataPack);
	}

}
