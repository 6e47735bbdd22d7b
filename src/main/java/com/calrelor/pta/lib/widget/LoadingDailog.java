/*
 * Only its one-argument constructor is passed to the superclass; layouts and callers use this
 * package's name for the same dialog.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;

/**
 * The modal progress dialog of the traffic screens: the radio program's
 * com.drarazo.jglh.widget.loading.LoadingDailog under the library's name.
 */
public class LoadingDailog extends com.drarazo.jglh.widget.loading.LoadingDailog {

	public LoadingDailog(Context context) {
		super(context);
	}
}
