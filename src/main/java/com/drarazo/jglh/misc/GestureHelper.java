/*
 * Abstract base that feeds a view's raw touch events into a GestureDetector. The constructor
 * installs the object as the view's touch listener and builds the detector, and subclasses supply
 * the OnGestureListener callbacks that the detector calls.
 */
package com.drarazo.jglh.misc;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureHelper implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	 public static String TAG = GestureHelper.class.getSimpleName() ;
	protected GestureDetector mGestureDetector;
	protected View view = null;

	public GestureHelper(View view) {
		this.view = view;
		view.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(view.getContext(), this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DebugHelper.d(TAG,"get onTouchEvent");
		mGestureDetector.onTouchEvent(event);
		return true;
	}

}
