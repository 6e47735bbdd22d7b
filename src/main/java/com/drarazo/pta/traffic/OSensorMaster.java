/*
 * Registers for orientation sensor events and tracks the z reading. OSensorLogic gets the
 * SensorManager from the activity when built. registerSensor picks the first orientation sensor
 * and registers an inner listener at game rate, recording whether that worked. unRegister removes
 * the listener only after a successful registration. OSensorListener is the callback contract the
 * map logic uses to rotate the map.
 */
package com.drarazo.pta.traffic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarazo.pta.app.PtaActivity;

import java.lang.ref.WeakReference;
import java.util.List;

interface OSensorMaster {


	static class OSensorLogic {
	    static final String TAG = OSensorLogic.class.getName();
		private PtaActivity mActivity;
		private SensorEventListener sensorToggerListener;
		private SensorManager sensorMgr;
		private OSensorListener oSensorListener = null;
		private boolean registeredSensor = false;

		OSensorLogic(PtaActivity mActivity,OSensorListener oSensorListener) {
			this.mActivity = new WeakReference<PtaActivity>(mActivity).get();
			this.oSensorListener = oSensorListener;
			sensorMgr = (SensorManager) this.mActivity.getSystemService(Context.SENSOR_SERVICE);
		}

		void registerSensor() {
			// Reset first, so a device without an orientation sensor leaves the flag false and
			// unRegister does nothing.
			registeredSensor = false;
			// Each call replaces the stored listener, and unRegister only removes the one
			// currently stored.
			sensorToggerListener = new OSensorEventListener();
			Sensor sensor = null;
			List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			for (Sensor s : sensors) {
				if (s.getType() == Sensor.TYPE_ORIENTATION) {
					sensor = s;
					break;
				}
			}
			// The flag takes registerListener's boolean result, so a failed registration is not
			// later unregistered.
			if (sensor != null)
				registeredSensor = sensorMgr.registerListener(sensorToggerListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}

		void unRegister() {
			if (registeredSensor) {
				sensorMgr.unregisterListener(sensorToggerListener);
				registeredSensor = false;
			}
		}

		private class OSensorEventListener implements SensorEventListener {

			private float last_z = 0;

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					float z = event.values[2];
					// Changes under 5 are ignored. With last_z at 10, a reading of 13 keeps 10,
					// while 16 updates it to 16.
					if (Math.abs(z - last_z) >= 5) {
						last_z = z;
					}
				}
			}

		}

	}

	interface OSensorListener {
		public void setCompassBoxAngle(SensorEvent event);
		public void setMapViewRotationAngle(float from, float to);
	}
	
}
