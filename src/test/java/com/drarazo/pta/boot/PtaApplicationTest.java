/*
 * Checks how PtaApplication fetches a temporary account when none is stored, both when the request
 * fails and when the stub server answers. Tests clear the stored account with
 * AccoutInfoHolder.logout and call autoGetTempAccout. They then poll with settle, because the
 * request finishes on another thread.
 */
package com.drarazo.pta.boot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.mode.AccoutInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PtaBackend;
import server.StubServer;

/**
 * The temporary account PtaApplication asks the back end for when the device has none.
 */
@RunWith(RobolectricTestRunner.class)
public class PtaApplicationTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
		// the request onCreate made, if the server was up then
		settle(1000);
	}

	/** Waits up to ms for an account to be stored. */
	private static void settle(long ms) throws InterruptedException {
		// Polls every 20 ms and returns as soon as an account is stored, or when time runs out. It
		// never fails by itself, so callers assert afterwards.
		long end = System.currentTimeMillis() + ms;
		while (PtaApplication.isNotHasAccoutInfo() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Test
	public void failedAccountRequestStoresNothing() throws Exception {
		// SERVICE_HOST is a shared static, so the finally block puts it back for later tests.
		String host = HttpProtocol.SERVICE_HOST;
		// nothing listens on port 1: the request fails to connect
		HttpProtocol.SERVICE_HOST = "http://127.0.0.1:1/pta";
		try {
			AccoutInfoHolder.logout(null, null);
			PtaApplication.autoGetTempAccout();
			settle(1000);
			assertTrue(PtaApplication.isNotHasAccoutInfo());
			// with no account it asks again and answers an empty one
			AccoutInfo none = PtaApplication.getAccoutInfo();
			assertNotNull(none);
			assertNull(none.getUid());
			// Gives the repeated request started by getAccoutInfo time to end before the host is
			// restored.
			settle(500);
		} finally {
			HttpProtocol.SERVICE_HOST = host;
		}
	}

	@Test
	public void accountRequestStoresTheServersUid() throws Exception {
		AccoutInfoHolder.logout(null, null);
		PtaApplication.autoGetTempAccout();
		// Allows up to ten seconds for the round trip to the stub.
		settle(10000);
		assertFalse(PtaApplication.isNotHasAccoutInfo());
		String uid = AccoutInfoHolder.getActivedAccount().getUid();
		// The uid stored on the device must be one the stub backend created.
		assertTrue(PtaBackend.accounts.containsKey(uid));
	}
}
