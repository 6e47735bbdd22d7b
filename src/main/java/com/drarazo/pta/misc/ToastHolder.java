/*
 * Adapts calls that pass a Context to the inherited toast methods.
 */
package com.drarazo.pta.misc;

import android.content.Context;

/**
 * The radio program's toasts (com.drarazo.jglh.misc.ToastHolder, whose sendBoradCastMsg this
 * program calls as well), with the overloads this program calls with a Context.
 */
public class ToastHolder extends com.drarazo.jglh.misc.ToastHolder {

	public static void showErrorToast(Context context, String msg) {
		// context goes unused here, and the inherited showErrorToast(String) does the showing.
		showErrorToast(msg);
	}

	public static void showErrorToast(Context context, int msgId) {
		// The string resource is resolved through context before the inherited call.
		showErrorToast(context.getString(msgId));
	}
}
