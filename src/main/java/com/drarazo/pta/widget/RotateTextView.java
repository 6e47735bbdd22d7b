/*
 * TextView that draws its content rotated by a degree count read from XML, defaulting to 0.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarazo.pta.R;

public class RotateTextView extends TextView {

	private final static int DEFAULTVALUE_DEGREES = 0;
	private int degrees = DEFAULTVALUE_DEGREES;

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.Rotate_Text);
		// attribute index 0 = degrees
		if (typeArray.hasValue(0)) {
			degrees = typeArray.getInt(0, DEFAULTVALUE_DEGREES);
		}
		typeArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rotation pivots on the view centre, for example (100, 50) for a 200×100 view. It
		// affects drawing only, so the measured size stays unrotated.
		canvas.rotate(degrees, getMeasuredWidth() / 2,
				getMeasuredHeight() / 2);
		super.onDraw(canvas);
	}

}
