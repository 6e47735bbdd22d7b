/*
 * Static regular-expression checks for phone, email and password text. Null always fails, and
 * matches() requires the whole string to fit the pattern.
 */
package com.calrelor.pta.lib.misc;

import java.util.regex.Pattern;

/**
 * Checks of the account forms, run before any server call.
 */
public final class RegExpValidator {

	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE = Pattern.compile("^1[0-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 6 to 16 visible ASCII characters, no blanks. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");

	private RegExpValidator() {
	}

	public static boolean isHandlerPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean IsPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}
}
