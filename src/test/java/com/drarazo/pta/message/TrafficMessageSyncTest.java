/*
 * Tests the traffic message sync by position. httpSync fetches messages near a point from the
 * stub, and each one is delivered as a broadcast with TrafficMessageTransferHolder.ACTION carrying
 * a TrafficMessage extra. A receiver collects them. The test checks that a far message is left out
 * and that a second sync hands on only the message added since the first. It also checks that the
 * last sync time stored for the user equals the newest message's time.
 */
package com.drarazo.pta.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.esri.core.geometry.Point;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.db.CustomerParamHolder;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PtaBackend;
import server.PtaTrafficRoutes;
import server.StubServer;

/**
 * The message sync against the stub server: the messages around the place, then only the newer
 * ones, reach the map's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficMessageSyncTest {

	@Test
	public void syncHandsOnTheMessagesAroundThePlaceNewerThanTheLast() throws Exception {
		StubServer.start();
		PtaTrafficRoutes.messages.clear();
		String uid = PtaBackend.connect().uid;
		// A second account sends the messages and is named so the sender's name can be checked.
		String other = PtaBackend.connect().uid;
		PtaBackend.accounts.get(other).name = "Driver";
		final List<TrafficMessage> got = new CopyOnWriteArrayList<TrafficMessage>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add((TrafficMessage) intent.getSerializableExtra("trafficMessage"));
			}
		}, new IntentFilter(TrafficMessageTransferHolder.ACTION));
		PtaTrafficRoutes.addMessage(other, 1, 3, 1, "jam", 113.681, 34.771, 0, null);
		// About 0.82° east of the sync point, so it must never reach the receiver.
		PtaTrafficRoutes.addMessage(other, 1, 3, 1, "far away", 114.5, 34.771, 0, null);
		// A last sync time of -1, so the first sync takes every nearby message.
		CustomerParamHolder.setTrafficMsgSynctimes(-1, uid);

		TrafficMessageSyncMaster.TrafficMessageSyncLogic.getInstance().httpSync(uid, new Point(113.68, 34.77));
		await(got, 1);
		assertEquals("jam", got.get(0).getText());
		assertEquals("Driver", got.get(0).getSender().getName());
		assertEquals(PtaTrafficRoutes.lifetime, got.get(0).getExpired());

		// A few ms pass so the new message's time is later than the stored sync time.
		Thread.sleep(5);
		PtaTrafficRoutes.addMessage(other, 2, 0, 1, "accident", 113.679, 34.769, 600, null);
		TrafficMessageSyncMaster.TrafficMessageSyncLogic.getInstance().httpSync(uid, new Point(113.68, 34.77));
		await(got, 2);
		// Gives a stray extra broadcast time to arrive, so a resent jam would make the count 3.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		assertEquals("accident", got.get(1).getText());
		// The stored sync time moves to the newest message's time, which limits what the next sync
		// returns.
		assertEquals(got.get(1).getT(), CustomerParamHolder.getTrafficMsgSynctimes(uid));
	}

	static void await(List<?> got, int size) throws InterruptedException {
		// Up to 100 rounds of 100 ms looper time plus a 100 ms sleep, about 10 s in all, stopping
		// once size is reached.
		for (int i = 0; i < 100 && got.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue("got " + got.size() + " of " + size, got.size() >= size);
	}
}
