/*
 * Wraps SensorManager: start registers this object for the orientation sensor at UI rate, each
 * reading forwards values[0] to the listener, and stop unregisters it. Every start should be
 * matched by a stop, as a registered listener keeps receiving readings until it is removed.
 */
package com.drarazo.jglh.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's heading (azimuth in degrees, 0 = north) from the orientation sensor while
 * started. A device without that sensor reports nothing.
 */
public class OrientationListener implements SensorEventListener {

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	private SensorManager sensorManager;
	private OnOrientationListener listener;

	public OrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	public void start() {
		// A null manager or a device without the orientation sensor leaves start doing nothing, so
		// no readings ever arrive.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			// Unregisters this object from all sensors; calling it without a prior start is
			// harmless.
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener != null) {
			// Readings that arrive before a listener is set are dropped.
			listener.onOrientationChanged(event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
