/*
 * Small static text helpers: an emptiness test, and a join and split pair that converts between a
 * list and one separated string.
 */
package com.calrelor.pta.lib.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null and "" only; blanks and the text "null" count as content.
	 */
	public static boolean isEmpety(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Joins the items with split between them; a null list gives "".
	 */
	public static String list2String(List<String> list, String split) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				// The separator is added only once the builder holds something, so leading empty
				// items add none: ["", "a"] joined with "," gives "a".
				if (sb.length() > 0) {
					sb.append(split);
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * The reverse of list2String: an empty or null text gives an empty list.
	 */
	public static List<String> string2List(String text, String split) {
		List<String> list = new ArrayList<String>();
		if (!isEmpety(text)) {
			// Pattern.quote makes the separator literal, so "." or "|" split as plain text.
			// String.split also drops trailing empty items, so "a,b," gives [a, b].
			for (String item : text.split(Pattern.quote(split))) {
				list.add(item);
			}
		}
		return list;
	}
}
