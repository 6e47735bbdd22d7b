/*
 * Fixed location marker anchored at the screen centre, taken as half the DisplayMetrics width and
 * height. The dot image is drawn with its bottom edge on that point, and a small red filled dot
 * sits just above it. The anchor is set once at construction.
 */
package com.drarazo.pta.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarazo.pta.R;

@SuppressLint("ViewConstructor")
public class MyLocationView extends View {

	private float sx;
	private float sy;
	private Bitmap bitmap;// 中间的点图片
	private Context context;
	Paint paint = new Paint();

	/**
	 * Half the screen width and height are used as the drawing anchor.
	 */
	public MyLocationView(Context context, DisplayMetrics _dm) {
		super(context);
		this.context = context;
		sx = _dm.widthPixels / 2f;// 屏幕宽度的一半
		sy = _dm.heightPixels / 2f;// 屏幕高度的一半
		Drawable drawable = getResources().getDrawable(R.drawable.blue_dot_off);
		bitmap = ((BitmapDrawable) drawable).getBitmap();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, sx - bitmap.getWidth() / 2, sy
				- bitmap.getHeight(), null);

		paint.setColor(context.getResources().getColor(R.color.red));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(context.getResources().getColor(R.color.red));
		// The dot has a radius of 4 px and sits two pixels above the anchor. The paint ends up in
		// FILL style because the later setStyle call wins.
		canvas.drawCircle(sx, sy - 2, 4, paint);// 绘制中间实心点
	}
}
