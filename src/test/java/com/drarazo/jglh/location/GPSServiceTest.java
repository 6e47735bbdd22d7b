package com.drarazo.jglh.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The coordinate transfer shifts a GPS point by a few hundred metres, smoothly, and GPSService
 * broadcasts each GPS fix of the device shifted so, to this app alone.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

	@Test
	public void theTransferShiftsAPointByHundredsOfMetres() {
		ICoordinateTransfer transfer = new EvilTransfer();
		Point a = transfer.toMars(113.7, 34.8);
		double shift = metres(113.7, 34.8, a.x, a.y);
		assertTrue("shift " + shift, shift > 100 && shift < 1000);
		// a point 100 m away is shifted all but the same way
		Point b = transfer.toMars(113.701, 34.8);
		assertEquals(0.001, b.x - a.x, 0.00001);
		assertEquals(0, b.y - a.y, 0.00001);
	}

	@Test
	public void aGpsFixIsBroadcastShifted() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final Intent[] received = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0] = intent;
			}
		}, new IntentFilter(GPSService.GPS_LOACTION_BRAODCAST_ACTION));
		Robolectric.buildService(GPSService.class).create();
		Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.7);
		fix.setLatitude(34.8);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		Point shifted = new EvilTransfer().toMars(113.7, 34.8);
		assertEquals(shifted.x, received[0].getDoubleExtra("x", 0), 1e-9);
		assertEquals(shifted.y, received[0].getDoubleExtra("y", 0), 1e-9);
		// the position stays in this app: the broadcast names its package and is not kept sticky
		assertEquals(app.getPackageName(), received[0].getPackage());
		assertNull(app.registerReceiver(null, new IntentFilter(GPSService.GPS_LOACTION_BRAODCAST_ACTION)));
	}

	static double metres(double x1, double y1, double x2, double y2) {
		double dy = (y2 - y1) * 111320;
		double dx = (x2 - x1) * 111320 * Math.cos(Math.toRadians(y1));
		return Math.sqrt(dx * dx + dy * dy);
	}
}
