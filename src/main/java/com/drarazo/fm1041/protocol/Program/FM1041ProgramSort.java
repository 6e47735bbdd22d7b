/*
 * Supplies the current minute of the day and orders programs by ascending sort key.
 */
package com.drarazo.fm1041.protocol.Program;

import java.util.Calendar;
import java.util.Comparator;

public class FM1041ProgramSort implements Comparator<FM1041Program> {

	/**
	 * Uses the default time zone. At 14:35 this returns 14*60+35 = 875; the range is 0 to 1439.
	 */
	public static int getSortKey() {
		Calendar calendar = Calendar.getInstance();
		int hours = calendar.get(Calendar.HOUR_OF_DAY) * 60;
		int minius = calendar.get(Calendar.MINUTE);
		int param = hours + minius;
		return param;
	}

	@Override
	public int compare(FM1041Program lhs, FM1041Program rhs) {
		return lhs.getSortKey() > rhs.getSortKey() ? 1 : lhs.getSortKey() < rhs
				.getSortKey() ? -1 : 0;
	}

}
