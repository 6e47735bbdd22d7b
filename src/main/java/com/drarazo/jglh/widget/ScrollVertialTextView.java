/*
 * A Runnable that reposts itself drives the ticker. startSchedul queues it once; each run advances
 * position round the adapter, shows the new text with a slide, and requeues itself every PERIOD ms
 * until stopSchedul removes it. A tap reports the current position.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * A one-line ticker: shows the adapter's texts in turn, each sliding up into view, and hands a tap
 * to the adapter with the position shown.
 */
public class ScrollVertialTextView extends TextView {

	private static final long PERIOD = 3000;

	private ScrollVertialAdapter adapter;
	private int position = 0;
	private boolean scheduled = false;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 0) {
				// Wraps around: with 3 texts, the positions go 0, 1, 2, 0.
				position = (position + 1) % adapter.getCount();
				show();
			}
			// Reposts even when the adapter is empty, so the loop keeps checking until stopped.
			postDelayed(this, PERIOD);
		}
	};

	public ScrollVertialTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against an adapter that has shrunk since position was set.
				if (adapter != null && position < adapter.getCount()) {
					adapter.onItemClick(position);
				}
			}
		});
	}

	public void setAdapter(ScrollVertialAdapter adapter) {
		this.adapter = adapter;
		position = 0;
		if (adapter.getCount() > 0) {
			// The first text appears at once, without a slide.
			setText(adapter.getTextString(0));
		}
	}

	private void show() {
		setText(adapter.getTextString(position));
		// Starts one view-height down and slides up to rest over 400 ms.
		TranslateAnimation slide = new TranslateAnimation(0, 0, getHeight(), 0);
		slide.setDuration(400);
		startAnimation(slide);
	}

	public void startSchedul() {
		// The flag stops a second call from queuing a second loop, which would double the pace.
		if (!scheduled) {
			scheduled = true;
			postDelayed(next, PERIOD);
		}
	}

	public void stopSchedul() {
		scheduled = false;
		removeCallbacks(next);
	}
}
