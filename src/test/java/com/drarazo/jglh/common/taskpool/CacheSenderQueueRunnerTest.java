/*
 * Drives CacheSenderQueueRunner on the main looper with a sender whose outcome is scripted. Each
 * send reports to the sender's CacheSenderStat. The runner's send count, read with getSendNum and
 * written with setSendNum, decides whether a failed sender is sent again.
 */
package com.drarazo.jglh.common.taskpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue's retry rule: a sender that keeps failing is sent once and resent six times, then
 * dropped; a success resets the shared count.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheSenderQueueRunnerTest {

	/** Succeeds on attempt number succeedAt (0: never). */
	static class Sender implements ICacheSender {
		/**
		 * The runner reads this through getStat, so each onSucc or onFailed here is what the
		 * runner sees after a send.
		 */
		final CacheSenderStat stat = new CacheSenderStat();
		final int succeedAt;
		/**
		 * Counts calls to send; it is raised before the check, so a succeedAt of 0 never matches.
		 */
		int sends;

		Sender(int succeedAt) {
			this.succeedAt = succeedAt;
		}

		@Override
		public void send() {
			sends++;
			if (sends == succeedAt) {
				stat.onSucc();
			} else {
				stat.onFailed();
			}
		}

		@Override
		public CacheSenderStat getStat() {
			return stat;
		}
	}

	@Test
	public void failingSenderIsRetriedSixTimesThenDropped() {
		CacheSenderQueueRunner runner = new CacheSenderQueueRunner();
		Sender failing = new Sender(0);
		runner.addCacheSender(failing);
		// Ten seconds of looper time are enough for every resend to be posted and run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(7, failing.sends);
		assertEquals(0, runner.getSendNum());
		runner.stop();
	}

	@Test
	public void successResetsTheRetryCount() {
		CacheSenderQueueRunner runner = new CacheSenderQueueRunner();
		Sender third = new Sender(3);
		runner.addCacheSender(third);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(3, third.sends);
		assertEquals(0, runner.getSendNum());

		// a refused word or a muted user: the room sets the count to 6 on the failure, so no resend
		Sender banned = new Sender(0);
		runner.addCacheSender(banned);
		// Set after the sender is queued but before the looper runs, so the first failure already
		// finds the count at its limit.
		runner.setSendNum(6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, banned.sends);
		runner.stop();
	}
}
