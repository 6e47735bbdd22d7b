/*
 * Factories for the date patterns shown on screen. All use Locale.CHINA, so the fields render the
 * same whatever the device locale is.
 */
package com.calrelor.pta.lib.misc;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats. Each call gives a new SimpleDateFormat, as the class is not thread safe.
 */
public final class Timer {

	private Timer() {
	}

	public static SimpleDateFormat getSDFyyyy_MM_dd() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	public static SimpleDateFormat getSDFyyyy_MM_ddHHmm() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	}

	public static SimpleDateFormat getSDFyy__MM__dd_HHmm() {
		// yy keeps only the last two digits of the year, and HH is the 24-hour clock from 00 to
		// 23.
		return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.CHINA);
	}

	public static SimpleDateFormat getSDFMM_dd_HHmm() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	}

	/**
	 * Month and day, e.g. "03月15日".
	 */
	public static SimpleDateFormat getSDF_YUE_RI() {
		return new SimpleDateFormat("MM\u6708dd\u65e5", Locale.CHINA);
	}
}
