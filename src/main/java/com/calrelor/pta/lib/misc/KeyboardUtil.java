/*
 * Stateless helpers that get the InputMethodManager from an Activity, either to ask whether the
 * soft keyboard is serving this app or to hide it.
 */
package com.calrelor.pta.lib.misc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of a screen.
 */
public final class KeyboardUtil {

	private KeyboardUtil() {
	}

	/**
	 * True while the input method serves a view of this app, i.e. the user is typing.
	 */
	public static boolean isImeShow(Activity activity) {
		return getManager(activity).isActive();
	}

	public static void hideSoftKeyBoard(Activity activity) {
		// hideSoftInputFromWindow needs the focused view's window token, so when nothing has focus
		// no keyboard is hidden.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			getManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	private static InputMethodManager getManager(Activity activity) {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
