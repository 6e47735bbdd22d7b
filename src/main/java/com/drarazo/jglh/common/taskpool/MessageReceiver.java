package com.drarazo.jglh.common.taskpool;

import android.os.Handler;
import android.os.Message;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时拉取消息并分发给已注册的 Handler
 * 
 */
public abstract class MessageReceiver {

	public static final String TAG = MessageReceiver.class.getSimpleName();

	public static long SYNCHRONOUS_UPDATE_MINLLIS = 7 * 1000;

	/**
	 * 计时器
	 */
	private Handler handler;

	private ConcurrentHashMap<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	/**
	 * 最后下载时间
	 */
	public long pullTime = 0;

	private int unreadCount = 0;

	private boolean isStop = false;

	protected MessageReceiver self = this;

	public void addMessageReceiver(String TAG, Handler handler) {
		// Registering again with the same TAG replaces the earlier handler.
		handlers.put(TAG, handler);
	}

	public void removeMessageReceiver(String TAG) {
		handlers.remove(TAG);
	}

	/**
	 * dispatchMessage handles the message at once on the caller's thread. It is not queued.
	 * Nothing is delivered after stop().
	 */
	protected void broadCastMessage(Message msg) {
		if (!isStop) {
			Handler h = null;
			Set<String> keys = handlers.keySet();
			for (String key : keys) {
				h = handlers.get(key);
				h.dispatchMessage(msg);
			}
		}
	}

	/**
	 * The first poll runs after 10 ms, then every SYNCHRONOUS_UPDATE_MINLLIS (7000 ms). The
	 * Handler binds to the calling thread's Looper.
	 */
	public void start() {
		handler = new Handler();
		isStop = false;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				runPerTime();

				// Once stop() is called, the current cycle ends and is not posted again.
				if (!isStop)
					handler.postDelayed(this, SYNCHRONOUS_UPDATE_MINLLIS);
			}
		}, 10);
	}

	public abstract void runPerTime();

	public void stop() {
		handler = null;
		isStop = true;
	}

	public synchronized void resetUnRead() {
		unreadCount = 0;
	}

	public synchronized int getUnreadCount() {
		return unreadCount;
	}

	public synchronized void incrUnreadCount(int cnt) {
		unreadCount += cnt;
	}
}
