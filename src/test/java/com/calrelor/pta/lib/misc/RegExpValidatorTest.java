/*
 * Tries the account form patterns on values they must accept and values they must reject,
 * including null, which each check must turn down without throwing.
 */
package com.calrelor.pta.lib.misc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The patterns of the account forms.
 */
public class RegExpValidatorTest {

	@Test
	public void patterns() {
		// The phone check needs eleven digits in a row with no spaces and a leading 1: a leading
		// 2, a shorter number or spaced groups all fail.
		assertTrue(RegExpValidator.isHandlerPhone("13812345678"));
		assertFalse(RegExpValidator.isHandlerPhone("23812345678"));
		assertFalse(RegExpValidator.isHandlerPhone("1381234567"));
		assertFalse(RegExpValidator.isHandlerPhone("138 1234 5678"));
		assertFalse(RegExpValidator.isHandlerPhone(null));

		assertTrue(RegExpValidator.isEmail("li.ming+1@mail.example.cn"));
		// The email check needs a part before the @ and a dot in the domain.
		assertFalse(RegExpValidator.isEmail("li.ming@example"));
		assertFalse(RegExpValidator.isEmail("@example.cn"));
		assertFalse(RegExpValidator.isEmail(null));

		// The password rule, from these cases: 6 to 16 characters, letters, digits, underscore and
		// symbols allowed, spaces not. Length 5 and length 17 are both rejected.
		assertTrue(RegExpValidator.IsPassword("abc_12"));
		assertTrue(RegExpValidator.IsPassword("A1!b2@c3#d4$e5%f"));
		assertFalse(RegExpValidator.IsPassword("abc12"));
		assertFalse(RegExpValidator.IsPassword("abcdefghijklmnopq"));
		assertFalse(RegExpValidator.IsPassword("abc 123"));
		assertFalse(RegExpValidator.IsPassword(null));
	}
}
