/*
 * Both modes share one angle, progress, in degrees. While spinning, each onDraw paints a 90-degree
 * arc at progress, advances it by STEP and asks for another frame 40 ms later, so the animation
 * runs only while spinning is true. Otherwise onDraw paints progress degrees clockwise from the
 * top, or nothing at zero.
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
 * A spinning wheel shown while a stream loads: a quarter arc that turns while spinning, or stands
 * at the progress given by incrementProgress (degrees).
 */
public class CircleProgress extends View {

	/**
	 * At 10 degrees per 40 ms frame, a full turn takes 36 frames, about 1.44 seconds.
	 */
	private static final int STEP = 10;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private int progress = 0;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.WHITE);
	}

	public void startSpinning() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		progress = 0;
		invalidate();
	}

	public boolean isSpinning() {
		return spinning;
	}

	public void incrementProgress(int amount) {
		spinning = false;
		// Wraps at 360, so 350 plus 20 gives 10. A negative total stays negative and draws
		// nothing. After spinning, this adds to the angle the spin had reached.
		progress = (progress + amount) % 360;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth();
		// Insetting by the full stroke width keeps the 6-pixel stroke, centred on the oval, from
		// being clipped.
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		if (spinning) {
			// On Canvas, angle 0 is three o'clock, so a start of -90 is twelve o'clock.
			canvas.drawArc(bounds, progress - 90, 90, false, paint);
			progress = (progress + STEP) % 360;
			postInvalidateDelayed(40);
		} else if (progress > 0) {
			canvas.drawArc(bounds, -90, progress, false, paint);
		}
	}
}
