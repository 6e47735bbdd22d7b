/*
 * Rotates a view about its own centre from one angle to another over the given milliseconds and
 * keeps it at the final angle afterwards.
 */
package com.drarazo.jglh.misc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationHolder
{

	public static void degreeRotate(View view, float fromDegrees, float toDegrees, long duration)
	{
		view.clearAnimation();
		RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(duration);
		ra.setFillAfter(true);
		view.startAnimation(ra);
	}
}
