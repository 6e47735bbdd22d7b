/*
 * Watches the accelerometer and reports portrait or landscape to an ASensorListener. ASensorLogic
 * takes the sensor service from the activity. registerSensor attaches an inner listener to the
 * first accelerometer it finds, and unRegister detaches it. The inner listener reads and writes
 * the outer object's last-reading fields.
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

// 传感器
interface ASensorMaster {

	class ASensorLogic { // 检测方向
		final static  String TAG = ASensorLogic.class.getName();
		private PtaActivity mActivity;

		private SensorManager sensorMgr;
		private SensorEventListener sensorToggerListener;
		/**
		 * True only when the system accepted the registration, so unRegister knows whether there
		 * is anything to remove and a second call does nothing.
		 */
		private boolean registeredSensor = false;

		private float last_x = 0;
		private float last_y = 0;
		/**
		 * Set by the first event so that the first event is judged against its own reading rather
		 * than the zero defaults.
		 */
		private boolean init = false;

		private ASensorListener aSensorListener;

		ASensorLogic(PtaActivity main, ASensorListener aSensorListener) {
			mActivity = new WeakReference<PtaActivity>(main).get();
			this.aSensorListener = aSensorListener;
			sensorMgr = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		}

		/**
		 * A fresh listener is made on each call; if no accelerometer exists, registeredSensor
		 * stays false and nothing is attached.
		 */
		void registerSensor() {
			registeredSensor = false;
			sensorToggerListener = new ASensorEventListener(aSensorListener);
			Sensor sensor = null;
			List<Sensor> sensorList = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			for (Sensor s : sensorList) {
				if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
					sensor = s;
					break;
				}
			}
			if (null != sensor) {
				registeredSensor = sensorMgr.registerListener(sensorToggerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		void unRegister() {
			if (registeredSensor) {
				sensorMgr.unregisterListener(sensorToggerListener);
				registeredSensor = false;
			}
		}

		private class ASensorEventListener implements SensorEventListener {
			private ASensorListener aSensorListener;

			public ASensorEventListener(ASensorListener aSensorListener) {
				this.aSensorListener = aSensorListener;
			}

			public void onSensorChanged(SensorEvent event) {
				float data_y = event.values[1];
				float data_x = event.values[1];

				if (!init) {
					last_y = data_y;
					last_x = data_x;
					init = true;
				}

				// The test uses the values kept from the previous event, which are replaced only
				// afterwards. Portrait needs both above 5: 6 and 7 give portrait, while 6 and 4
				// give landscape.
				if (last_y > 5 && last_x > 5) { // 竖屏
					aSensorListener.portrait();
				} else { // 横屏
					aSensorListener.landscape();
				}
				last_y = data_y;
				last_x = data_x;
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		}

	}

	interface ASensorListener {
		void portrait();
		void landscape();
	}
}
