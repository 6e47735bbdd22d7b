/*
 * Accelerometer listener that reports shakes. It samples at most every 100 ms, turns the change in
 * acceleration since the last sample into a speed figure, and calls the registered
 * OnShakeReportListener when that figure reaches 4000. The constructor registers the listener at
 * once, stop unregisters it, and start registers it again. After a report, a count-down timer
 * clears canNextShake so that further shakes are ignored until the timer finishes.
 */
package com.drarazo.jglh.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

public class ShakeSensorEventListener implements SensorEventListener {

	private Context mContext;

	private SensorManager sensorManager;
	private Sensor sensor;
	private static final int SPEED_SHRESHOLD = 4000;
	private static final int UPTATE_INTERVAL_TIME = 100;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeSensorEventListener(Context context) {
		mContext = context;
		start();
	}

	public void start() {
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private OnShakeReportListener onShakeListener;
	private boolean canNextShake = true;

	public interface OnShakeReportListener {
		public void onShake();
	}

	public void setOnShakeReportListener(OnShakeReportListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Events that arrive less than 100 ms after the last sample are dropped without updating
		// the stored reading.
		if (timeInterval >= UPTATE_INTERVAL_TIME) {
			lastUpdateTime = currentUpdateTime;

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// The speed is the length of the change vector, divided by the milliseconds elapsed,
			// times 10000. Deltas of 3, 4 and 0 over 100 ms give 5 / 100 × 10000 = 500, below the
			// threshold, while a change of length 40 in 100 ms reaches 4000. The first sample is
			// compared against zeros over the whole time since 0, so its figure stays tiny.
			double speed = Math.sqrt(
					(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ))
					/ timeInterval * 10000;

			if (speed >= SPEED_SHRESHOLD) {
				if (canNextShake) {
					canNextShakeDownTimer.start();
					onShakeListener.onShake();
				}
			}
		}
	}

	// blocks further shakes for three seconds after one was reported
	private CountDownTimer canNextShakeDownTimer = new CountDownTimer(3000, 50) {

		@Override
		public void onTick(long millisUntilFinished) {
			canNextShake = false;
		}

		@Override
		public void onFinish() {
			canNextShake = true;

		}
	};

}
