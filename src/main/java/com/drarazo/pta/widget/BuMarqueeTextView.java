/*
 * Sets a TextView to one line and lets it scroll sideways when its text is too wide. Call init
 * once, then startMarquee when the text should begin to move.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls when it is wider than the view (the news-flash toast).
 */
public class BuMarqueeTextView extends TextView {

	public BuMarqueeTextView(Context context) {
		super(context);
	}

	public BuMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One line, scrolling without end.
	 */
	public void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 means the marquee repeats forever.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee runs while its view is selected.
	 */
	public void startMarquee() {
		// Without selection a MARQUEE ellipsize just cuts the text off, so call this after init
		// and after the view is laid out.
		setSelected(true);
	}
}
