/*
 * Normalises phone text by stripping separators and the country prefix, and reads the SIM's own
 * number through the same normalisation.
 */
package com.calrelor.pta.lib.misc;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone numbers as the forms and the server take them.
 */
public final class PhoneHolder {

	private PhoneHolder() {
	}

	/**
	 * Drops blanks and dashes, and a leading "+86" or "0086"; null gives "".
	 */
	public static String getPhone(String raw) {
		if (raw == null) {
			return "";
		}
		// Separators go first, so a prefix written as "+86 " or "00 86" is still found: "+86
		// 123-4567" becomes "1234567".
		String phone = raw.replaceAll("[\\s-]", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		} else if (phone.startsWith("0086")) {
			phone = phone.substring(4);
		}
		return phone;
	}

	/**
	 * The number of the SIM, or "" when the device does not tell it (no SIM, no permission).
	 */
	public static String getLocalPhoneNumber(Context c) {
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may give null, and getPhone turns that into "".
			return getPhone(tm.getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}
}
