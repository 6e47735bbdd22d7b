/*
 * Animated map marker. A thread started by the constructor drops the marker image from y=60 to sy,
 * then shrinks a red ring around the drop point down to radius, redrawing every 20 ms. run()
 * updates height, radius_current and stop, and onDraw reads them to draw the marker alone or the
 * marker with both circles.
 */
package com.drarazo.pta.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.drarazo.pta.R;

public class MapTapView extends View implements Runnable {

	private Bitmap bitmap;// 中间的点图片
	private int radius;// 主圆的半径
	private int radius_current;// 起始圆的半径
	private Context context;
	private int sy;
	private int sx;
	private int height;
	private int t = 1;
	private boolean stop = false;

	public MapTapView(Context context, int sx, int sy, int radius,
			int radius_current) {
		super(context);
		this.context = context;
		this.sx = sx;
		this.sy = sy;
		this.radius_current = radius_current;// 动态园半径初始值
		this.radius = radius;
		Drawable drawable = getResources().getDrawable(R.drawable.ic_mark_poi);
		bitmap = ((BitmapDrawable) drawable).getBitmap();
		height = 60;
		new Thread(this).start();
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (height != sy) {
			canvas.drawBitmap(bitmap, sx - bitmap.getWidth() / 2, height
					- bitmap.getHeight(), null);// 绘制中间的点
		} else {
			canvas.drawBitmap(bitmap, sx - bitmap.getWidth() / 2, height
					- bitmap.getHeight(), null);
			Paint paint = new Paint();
			paint.setColor(context.getResources().getColor(R.color.red));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
			canvas.drawCircle(sx, height, radius_current, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(context.getResources().getColor(R.color.red));
			canvas.drawCircle(sx, height, radius, paint);
		}
		if (radius_current == radius) {
			stop = true;
		}
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted() && !stop) {
			try {

				// The fall speeds up because t starts at 1, so height goes 60, 63, 69, 78 and so
				// on. It is clamped to sy so that the equality checks below and in onDraw can
				// match.
				height = height + t * 3;
				if (height > sy) {
					height = sy;
				}
				if (height == sy) {
					// The int cast truncates, so while t is at most 14 each tick removes exactly
					// one pixel. For example, with t=5, 50 - 0.35 = 49.65 becomes 49.
					radius_current = (int) (radius_current - 0.07 * t);
				}
				t++;
				if (radius_current <= radius) {
					radius_current = radius;
					stop = true;
				}
				Thread.sleep(20);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			postInvalidate();
		}
	}

}
