/*
 * Checks that copyListByOrder returns a list sorted by falling T value while the given list keeps
 * its order.
 */
package com.drarazo.jglh.misc;

import static org.junit.Assert.assertEquals;

import com.drarazo.protocol.traffic.TrafficMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reports at a marker are listed newest first, the list given left as it was. */
@RunWith(RobolectricTestRunner.class)
public class CollectionUtilsTest {

	@Test
	public void reportsAreOrderedNewestFirst() {
		// The times 9000, 5000 and 2000 give the order b, c, a.
		List<TrafficMessage> given = Arrays.asList(report("a", 2000), report("b", 9000), report("c", 5000));
		List<TrafficMessage> ordered = new CollectionUtils<TrafficMessage>().copyListByOrder(given);
		assertEquals("b", ordered.get(0).getId());
		assertEquals("c", ordered.get(1).getId());
		assertEquals("a", ordered.get(2).getId());
		// The input still starts with a, so the sorting was done on a copy.
		assertEquals("a", given.get(0).getId());
	}

	static TrafficMessage report(String id, long t) {
		TrafficMessage m = new TrafficMessage();
		m.setId(id);
		m.setT(t);
		return m;
	}
}
