/*
 * Reads real keys from the shipped settings file, under Robolectric so its resources load. It
 * checks the string, int and long getters and the null returned for a missing key.
 */
package com.calrelor.pta.lib.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The typed reads of the shipped settings file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertiesHolderTest {

	@Test
	public void typedReads() {
		// The host is checked in full; the two map server URLs only by their start, so their paths
		// may change.
		assertEquals("http://127.0.0.1:18080/pta", PropertiesHolder.getValue("http.protocol.host"));
		assertTrue(PropertiesHolder.getValue("arcgis.map.server.url").startsWith("http://127.0.0.1:18080/"));
		assertTrue(PropertiesHolder.getValue("arcgis.soe.server.url").startsWith("http://127.0.0.1:18080/"));
		// A missing key gives null and no exception.
		assertNull(PropertiesHolder.getValue("no.such.key"));
		assertEquals(20, PropertiesHolder.getIntValue("poi.search.scop_page_size"));
		assertEquals(60, PropertiesHolder.getIntValue("report_max_audio_length"));
		// The long getter parses a value larger than those above; 600000 ms is ten minutes.
		assertEquals(600000L, PropertiesHolder.getLongValue("shake_gift_next_time"));
	}
}
