/*
 * Adds nothing to BuCircularImageView; its three constructors let it be built in code or inflated
 * from layouts.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.calrelor.pta.lib.widget.BuCircularImageView;

/**
 * A round avatar: the radio program's name for BuCircularImageView.
 */
public class RoundImageView extends BuCircularImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
