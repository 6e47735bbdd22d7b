/*
 * A SwipeRefreshLayout that only intercepts a drag whose early slope is steeper than a set angle.
 * onInterceptTouchEvent records the start point on the first MOVE and the end point on the second,
 * storing |dy|/|dx| in tan_condition. An intercept the parent wants is kept only when that slope
 * exceeds tan_threshold. UP or CANCEL, seen by either touch method, resets the sample count and
 * the slope for the next gesture.
 */
package com.drarazo.jglh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 带有角度锁定的刷新
 */
public class NumbSwipeRefreshLayout extends SwipeRefreshLayout {

	private static final String TAG = "NumbSwipe";
	
	private float tan_threshold =  1;// tan45°
	
	private static final float tan_default = -1;
	
	public static final int FULL_ANGEL = 360;
	
	/**
	 * Row 0 holds the start x and y, and row 1 the end x and y.
	 */
	private float [][] hp = {{tan_default,tan_default},{tan_default,tan_default}};
	
	private static final int time_default = 2;
	
	private int collectTime = time_default;
	
	private float tan_condition = tan_default;
	
	public NumbSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumbSwipeRefreshLayout(Context context) {
		super(context);
	}
	
	/**
	 * 输入角度
	 * @param angle
	 */
	public void setThreshold(int angle) {
		//有效角度
		angle = angle%FULL_ANGEL;
		// For example, 60 gives about 1.732, so only drags steeper than 60 degrees from horizontal
		// qualify; negative angles work through the absolute value.
		double _AnglePI = (double)angle/180 * Math.PI;
		this.tan_threshold = (float) Math.abs(Math.tan(_AnglePI));
		Log.e(TAG + "ANG",String.valueOf(tan_threshold));
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		final int action = MotionEventCompat.getActionMasked(ev);
		
		switch(action) {
			case MotionEvent.ACTION_CANCEL: 
			case MotionEvent.ACTION_UP : {
				tan_condition = tan_default;
				collectTime = time_default;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		
		int histCount = ev.getHistorySize();
		
		boolean isIntercept = super.onInterceptTouchEvent(ev);
		
		switch(action) {
			case MotionEvent.ACTION_CANCEL: 
			case MotionEvent.ACTION_UP : {
				tan_condition = tan_default;
				collectTime = time_default;
				break;
			}
			case MotionEvent.ACTION_MOVE: 
				if(collectTime != 0) {
					--collectTime;
					if(collectTime == 1) {//起始位置
						// With no batched history the current point is the start, otherwise the
						// oldest historical point of this event.
						if(histCount == 0) {
							hp[0][0] = ev.getX();
							hp[0][1] = ev.getY();
						} else {
							hp[0][0] = ev.getHistoricalX(0, 0);
							hp[0][1] = ev.getHistoricalY(0, 0);
						}
					} else if(collectTime == 0) {
						hp[1][0] = ev.getX();
						hp[1][1] = ev.getY();
						// Start (100,100) and end (110,130) give 30/10 = 3, above the default 1;
						// no movement gives 0/0, which is NaN and never compares greater.
						tan_condition = Math.abs(hp[0][1]-hp[1][1])/Math.abs(hp[0][0]-hp[1][0]);
					}
				}
				break;
			default :
				break;
		}
		
		// Until two MOVE events are seen, tan_condition is -1, below any threshold, so nothing is
		// intercepted.
		if(isIntercept) {
			 if(tan_condition > tan_threshold) {
				 return true;
			 } else {
				 return false;
			 }
		} else {
			return false;
		}
	}

}
