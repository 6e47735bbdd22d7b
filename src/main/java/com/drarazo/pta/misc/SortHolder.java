/*
 * Adds two orderings for TrafficMessage lists, one by point and one by time, to the comparators
 * inherited from the radio program's SortHolder.
 */
package com.drarazo.pta.misc;

import com.drarazo.pta.Protocol.Message.TrafficMessage;

import java.util.Comparator;

/**
 * The radio program's comparators (com.drarazo.jglh.misc.SortHolder), with the two for traffic
 * messages over this program's TrafficMessage.
 */
public interface SortHolder extends com.drarazo.jglh.misc.SortHolder {

	/**
	 * By place: ascending by sqrt(x) + sqrt(y) of the message's point.
	 */
	class TrafficMessageSort4Lation implements Comparator<TrafficMessage> {
		@Override
		public int compare(TrafficMessage lhs, TrafficMessage rhs) {
			// Negative coordinates give NaN, which Double.compare orders after every number.
			return Double.compare(Math.sqrt(lhs.getX()) + Math.sqrt(lhs.getY()), Math.sqrt(rhs.getX()) + Math.sqrt(rhs.getY()));
		}
	}

	/**
	 * By time, the newest first.
	 */
	class TrafficMessageSort4T implements Comparator<TrafficMessage> {
		@Override
		public int compare(TrafficMessage lhs, TrafficMessage rhs) {
			// The arguments are swapped, so a larger t sorts earlier: t 200 comes before t 100.
			return Long.compare(rhs.getT(), lhs.getT());
		}
	}
}
