/*
 * Calls the string helpers with null, empty and normal input and pins what each branch gives back.
 */
package com.calrelor.pta.lib.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The branches of the text helpers.
 */
public class StringUtilsTest {

	@Test
	public void branches() {
		// Only null and the empty string count as empty; a space or the text null do not.
		assertTrue(StringUtils.isEmpety(null));
		assertTrue(StringUtils.isEmpety(""));
		assertFalse(StringUtils.isEmpety(" "));
		assertFalse(StringUtils.isEmpety("null"));

		// null becomes the empty string, and one element has no separator around it.
		assertEquals("", StringUtils.list2String(null, "®"));
		assertEquals("a.png", StringUtils.list2String(Arrays.asList("a.png"), "®"));
		assertEquals("a.png®b.png", StringUtils.list2String(Arrays.asList("a.png", "b.png"), "®"));

		// null and empty both give an empty list, not a list holding one empty string.
		assertEquals(Collections.emptyList(), StringUtils.string2List(null, "®"));
		assertEquals(Collections.emptyList(), StringUtils.string2List("", "®"));
		assertEquals(Arrays.asList("a.png", "b.png"), StringUtils.string2List("a.png®b.png", "®"));
		// The separator is taken literally, not as a regular expression: a dot splits only at the
		// dot, and the bar stays in the text.
		assertEquals(Arrays.asList("a|b", "c"), StringUtils.string2List("a|b.c", "."));
	}
}
