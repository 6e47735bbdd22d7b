/*
 * Holds pending senders and polls them every 500 ms through an Android Handler. Each pass sends
 * items that have not started, resends failed items up to a limit, and removes items that
 * succeeded or ran out of retries. A single sendNum counter is shared by every queued item.
 */
package com.drarazo.jglh.common.taskpool;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ICacheSender 队列
 * 
 */
public class CacheSenderQueueRunner implements ICacheSenderQueue {

	private int sendNum = 0;
	
	private CacheRunnable runnable;
	
	/**
	 * Copy-on-write lets runOnce remove entries while it iterates over a snapshot of the list.
	 */
	private CopyOnWriteArrayList<ICacheSender> qlist = new CopyOnWriteArrayList<ICacheSender>();
	
	
	@Override
	public void addCacheSender(ICacheSender cacneSender) {
		qlist.add(cacneSender);
		start();
		runnable.runOnce();
	}

	@Override
	public void start() {
		if(runnable == null) {
			// new Handler() binds to the calling thread's Looper, so start has to run on a thread
			// that has one.
			runnable = new CacheRunnable(new Handler());
			runnable.start();
		}
	}
	
	@Override
	public void stop() {
		if(runnable != null) {
			runnable.stop();
			runnable = null;
		}
	}
	
	public int getSendNum() {
		return sendNum;
	}
	public void setSendNum(int sendNum) {
		this.sendNum = sendNum;
	}
	
	
	protected class CacheRunnable implements Runnable {
		
		Handler mHandler;
		
		public void start() {
			mHandler.post(this);
		}

		public void stop() {
			mHandler.removeCallbacks(this);
		}
		
		public CacheRunnable(Handler handler) {
			mHandler = handler;
		}
		
		public void runOnce() {
			
			for(ICacheSender head:qlist) {
				
				if(head.getStat().isSucc()) {
					
					qlist.remove(head);
					// Any success, drop or first send resets the shared counter, so one item's
					// failures can lose their count when another item moves.
					sendNum = 0;
					
					continue;
				}
				
				if(head.getStat().isOnGoing()) {
					// 正在发送中，等待结果
				} else if(head.getStat().isFail()) {
					
					// 失败后最多重发 6 次，超过则丢弃
					if(sendNum < 6) {
						sendNum++;
						head.send();
					} else {
						qlist.remove(head);
						sendNum = 0;
					}
					
				} else {
					head.send();
					sendNum = 0;
				}
				
			}
		}
		
		protected void go() {
			// The runnable reposts itself, so one start call keeps polling until stop removes the
			// pending callback.
			mHandler.postDelayed(this, 500);
		}

		@Override
		public void run() {
			
			runOnce();
			
			go();
		}
		
	}

}
