/*
 * An ImageView that draws its picture rotated about its centre by the last angle given to
 * updateDirection.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The compass on the traffic map: its picture turned to the direction given (degrees, clockwise).
 */
public class CompassBoxView extends ImageView {

	private float direction;

	public CompassBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateDirection(float degrees) {
		direction = degrees;
		// invalidate schedules onDraw, so the new angle shows on the next frame.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation to this view's drawing only. The pivot is the centre,
		// so 90 turns the picture a quarter turn clockwise where it stands.
		canvas.save();
		canvas.rotate(direction, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
