package com.drarazo.pta.message;

import android.content.Intent;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.boot.PtaApplication;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hands traffic messages (just sent or just synced) to the traffic map: every CHECK_TIME the
 * queued ones go out, each in a broadcast of ACTION with the message under "trafficMessage". One
 * lazily made instance, as com.drarazo.fm.news.NewsFlashTransferHolder.
 */
public class TrafficMessageTransferHolder {

	public static final String ACTION = "com.drarazo.message.traffic.transfer_ACTION";

	/** Held by this app alone (signature level): only it sends and receives ACTION. */
	public static final String PERMISSION = "com.drarazo.pta.permission.TRAFFIC_MESSAGE";

	private static final long CHECK_TIME = 200;

	private static TrafficMessageTransferHolder instance = null;

	private final Queue<TrafficMessage> sendQueue = new ConcurrentLinkedQueue<TrafficMessage>();

	private TrafficMessageTransferHolder() {
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				TrafficMessage message;
				while ((message = sendQueue.poll()) != null) {
					Intent intent = new Intent(ACTION);
					intent.putExtra("trafficMessage", message);
					PtaApplication.getApplication().sendBroadcast(intent, PERMISSION);
				}
			}
		}, CHECK_TIME, CHECK_TIME);
	}

	public static synchronized TrafficMessageTransferHolder getInstance() {
		if (instance == null) {
			instance = new TrafficMessageTransferHolder();
		}
		return instance;
	}

	public void addRequestQueue(TrafficMessage message) {
		sendQueue.add(message);
	}
}
