/*
 * Passes the three standard view constructors to PullRefreshListView and adds autoRefresh, which
 * lets code start a refresh without a pull from the user.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.drarazo.jglh.widget.PullRefreshListView;

/**
 * The pull-to-refresh list of the traffic screens: the radio program's PullRefreshListView (a
 * ListView with the header row at position 0) under the library's name.
 */
public class BuRefreshListView extends PullRefreshListView {

	public BuRefreshListView(Context context) {
		super(context);
	}

	public BuRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the refreshing header and calls the OnRefreshListener, as a pull does.
	 */
	public void autoRefresh() {
		refresh();
	}
}
