/*
 * Turns the sensor azimuth into a smoothly rotating compass image. updateAngle sets a target
 * direction and restarts a runnable on the handler. Every 20 ms the runnable moves the shown
 * direction part of the way toward the target and passes it to the compass view.
 */
package com.drarazo.pta.traffic;

import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.CompassBoxView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

// 指南针
public interface CompassBoxMaster {

	class CompassBoxLogic extends UILogic<PtaActivity, CompassBoxViewHolder> implements PtaUI {

		private final float MAX_ROATE_DEGREE = 1.0f;

		protected final Handler mHandler;
		protected Runnable mCompassViewUpdater;

		float mDirection;
		float mTargetDirection;
		AccelerateInterpolator mInterpolator;

		public CompassBoxLogic(PtaActivity t) {
			super(t, new CompassBoxViewHolder());
			this.mHandler = new Handler();
			this.mCompassViewUpdater = new Runnable() {

				@Override
				public void run() {
					if (null != mViewHolder.bu_compass_box) {
						if (mDirection != mTargetDirection) {
							float to = mTargetDirection;
							// Takes the short way round: from 350 to 10 the raw gap is -340, so to
							// becomes 370 and the gap is 20.
							if (to - mDirection > 180) {
								to -= 360;
							} else if (to - mDirection < -180) {
								to += 360;
							}
							float distance = to - mDirection;
							if (Math.abs(distance) > MAX_ROATE_DEGREE) {
								distance = distance > 0 ? MAX_ROATE_DEGREE : (-1.0f * MAX_ROATE_DEGREE);
							}
							// Moves by the whole gap times the interpolator output. With the 0.3
							// input, the default AccelerateInterpolator gives 0.09, so a 20 degree
							// gap closes by 1.8 degrees per tick.
							mDirection = normalizeDegree(mDirection   + ((to - mDirection) * mInterpolator.getInterpolation(Math.abs(distance) > MAX_ROATE_DEGREE 
									? 0.4f : 0.3f)));
							mViewHolder.bu_compass_box.updateDirection(mDirection);
						}

						// Keeps re-posting every 20 ms even after the target is reached, and stops
						// only while the view is null.
						mHandler.postDelayed(mCompassViewUpdater, 20);
					}
				}
			};
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.bu_compass_box = (CompassBoxView) mActivity.findViewById(R.id.bu_compass_box);

			mDirection = 0.0f;
			mTargetDirection = 0.0f;
			mInterpolator = new AccelerateInterpolator();

			mViewHolder.bu_compass_box.setImageResource(R.drawable.ic_compass_box);
		}

		public void updateAngle(SensorEvent event) {
			// Negated so the dial turns opposite to the heading.
			float mAzimuth = event.values[0] * -1.0f;
			mTargetDirection = normalizeDegree(mAzimuth);
			// Each sensor event restarts the one updater.
			mHandler.removeCallbacks(mCompassViewUpdater);
			mHandler.postDelayed(mCompassViewUpdater, 20);
		}

		/**
		 * Adding 720 keeps the remainder non-negative for inputs down to -720; for example, -30
		 * gives 690 % 360 = 330.
		 */
		final float normalizeDegree(float degree) {
			return (degree + 720) % 360;
		}
	}

	class CompassBoxViewHolder {
		CompassBoxView bu_compass_box;
	}
}
