/*
 * Only passes each of the three view constructors to its superclass, so layouts can name it by
 * this package; it adds no behaviour.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-down container of the subject screen: the radio program's
 * com.drarazo.jglh.widget.BuPullDownView under the library's name.
 */
public class BuPullDownView extends com.drarazo.jglh.widget.BuPullDownView {

	public BuPullDownView(Context context) {
		super(context);
	}

	public BuPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuPullDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
