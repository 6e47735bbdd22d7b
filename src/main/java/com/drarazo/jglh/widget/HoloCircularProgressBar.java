/*
 * Draws three arcs on one oval each frame: a full grey ring, the progress arc over it starting at
 * the top, and a 2-degree tick in ring colour at markerProgress. The setters only store the value
 * and invalidate.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing the elapsed part (0..1) of the current programme from the top, clockwise, with a
 * marker at another point of the ring. "progress" is animated through ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {

	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float progress = 0f;
	private float markerProgress = 0f;

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(8);
		ring.setColor(Color.LTGRAY);
		// Copies style and stroke width from ring, so only the colour differs.
		arc.set(ring);
		arc.setColor(Color.rgb(0x33, 0xb5, 0xe5));
	}

	/**
	 * ObjectAnimator reaches the "progress" property through this getter and setProgress.
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * No clamping is done: 0.25 sweeps 90 degrees, and values past 1 just give a full ring.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMarkerProgress(float markerProgress) {
		this.markerProgress = markerProgress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = ring.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, ring);
		canvas.drawArc(bounds, -90, 360 * progress, false, arc);
		// The tick is centred on the marker: 0.5 gives a start of -90 + 180 - 1 = 89 and a
		// 2-degree sweep, a tick at six o'clock.
		canvas.drawArc(bounds, -90 + 360 * markerProgress - 1, 2, false, ring);
	}
}
