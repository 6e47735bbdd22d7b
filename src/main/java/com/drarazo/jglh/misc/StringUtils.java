/*
 * Static text helpers that accept null where noted: an emptiness test, "null" cleanup, joining,
 * digit extraction and a plain-text clipboard copy.
 */
package com.drarazo.jglh.misc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text helpers of the radio program (CharSequence-taking; com.calrelor.pta.lib.misc.StringUtils is
 * the traffic program's String-only one).
 */
public class StringUtils {

	/** True for null and "" only. */
	public static boolean isEmpety(CharSequence s) {
		// Whitespace counts as text, so " " is not empty.
		return s == null || s.length() == 0;
	}

	/** "" for null and for the text "null". */
	public static String replaceCode_null(CharSequence s) {
		// contentEquals matches exactly, so "NULL" or " null" come back unchanged.
		return s == null || "null".contentEquals(s) ? "" : s.toString();
	}

	/** The items joined with sep between them. */
	public static String array2String(Object[] arr, String sep) {
		StringBuilder sb = new StringBuilder();
		// For example, items 1 and 2 with "-" give "1-2", and an empty array gives "".
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			// StringBuilder.append writes a null item as "null".
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	public static void copyTextToClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and replaces whatever is on the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** The digits of the text, e.g. "12''" gives "12". */
	public static String getStringDigits(String s) {
		// \D matches any non-digit, so "-3.5" yields "35"; s must not be null.
		return s.replaceAll("\\D", "");
	}
}
