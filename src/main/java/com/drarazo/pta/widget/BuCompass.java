/*
 * A view that draws a compass image rotated to a given angle. setRotationAngle stores the angle
 * and onDraw applies it through a rotation matrix each time the view is drawn.
 */
package com.drarazo.pta.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarazo.pta.R;

public class BuCompass extends View {
	private float m_angle;
	private Bitmap bitmap;
	private Paint paint;

	public BuCompass(Context context) {
		this(context, null);
	}

	public BuCompass(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_angle = 0f;
		paint = new Paint();
	}

	/**
	 * The view is not invalidated here, so the caller must trigger a redraw for the new angle to
	 * show.
	 */
	public void setRotationAngle(double arc) {
		m_angle = (float) arc;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		// The bitmap is decoded again on every draw.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compass);
		Matrix matrix = new Matrix();
		// The negated angle turns the dial against the heading, e.g. 90 rotates the image 90
		// degrees counterclockwise. The pivot is the bitmap's centre when the image is square.
		matrix.postRotate(-m_angle, bitmap.getHeight() / 2, bitmap.getWidth() / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
		super.onDraw(canvas);
	}

}
