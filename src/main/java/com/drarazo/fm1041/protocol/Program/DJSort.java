/*
 * Orders disc jockeys by ascending getType() value, comparing rather than subtracting the two
 * values.
 */
package com.drarazo.fm1041.protocol.Program;

import java.util.Comparator;

public class DJSort implements Comparator<FM1041DiscJockey> {

	@Override
	public int compare(FM1041DiscJockey lhs, FM1041DiscJockey rhs) {
		return lhs.getType() > rhs.getType() ? 1 : lhs.getType() < rhs.getType() ? -1
				: 0;
	}

}
