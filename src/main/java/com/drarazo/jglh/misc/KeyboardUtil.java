/*
 * Wraps InputMethodManager calls. Hiding by activity goes to the library helper, and
 * collapseSoftInputMethod is the same call under another name.
 */
package com.drarazo.jglh.misc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of the radio program's screens; hiding is com.calrelor.pta.lib.misc.KeyboardUtil's.
 */
public class KeyboardUtil {

	public static void hideIme(Activity activity) {
		com.calrelor.pta.lib.misc.KeyboardUtil.hideSoftKeyBoard(activity);
	}

	public static void collapseSoftInputMethod(Activity activity) {
		hideIme(activity);
	}

	public static void startIme(Activity activity) {
		// SHOW_FORCED asks for the keyboard even without a text field's request. This is a toggle,
		// so its effect depends on whether the keyboard is already showing.
		manager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void hide_keyboard_from(Context context, View view) {
		// Needs the window token of a view in the focused window; flag 0 hides the keyboard
		// however it was shown.
		manager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager manager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
