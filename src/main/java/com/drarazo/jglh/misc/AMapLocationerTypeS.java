/*
 * Runs a single AMap listener on the "lbs" provider with GPS enabled and fans its callbacks out to
 * named location listeners, while announcing a two-step locate state to named state listeners.
 * startUpdateLocation enters STATE_GPSNETWORK. The first AMapLocation fix that arrives while not
 * paused moves the state to STATE_GPS, which broadcasts again and reruns the manager setup. Each
 * state change is broadcast before the manager is acquired. stopUpdateLocation unregisters the
 * listener, and a setup runnable still pending afterwards returns without acquiring anything.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.drarazo.jglh.widget.CustomCountDown;

import java.util.HashMap;

public class AMapLocationerTypeS
{
	/**
	 * Initial state after startUpdateLocation, held until the first fix arrives.
	 */
	public static final int STATE_GPSNETWORK = 257;
	public static final int STATE_GPS = 258;

	public static final String TAG = AMapLocationerTypeS.class.getSimpleName();
	public static final int GPS_TIMEOUT = 5;

	Context context;

	private boolean isStart = false;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Current state; checkLocateState acts only while it equals STATE_GPSNETWORK, so the switch to
	 * STATE_GPS happens once per start.
	 */
	int state_locate = STATE_GPSNETWORK;
	boolean isPauseLocate = false;

	CustomCountDown countDown;
	

	AMapLocationListener aMapListener;

	HashMap<String, AMapLocationListener> aMapLocationListenerMap;
	HashMap<String, AMapLocationerStateListener> aMapLocationStateListenerMap;

	public AMapLocationerTypeS(Context context) {
		super();
		this.context = context;
		aMapLocationListenerMap = new HashMap<String, AMapLocationListener>();
		aMapLocationStateListenerMap = new HashMap<String, AMapLocationerStateListener>();
		aMapListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (!isPauseLocate) {
					for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
						aMapLocationListener.onLocationChanged(location);
					}
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				if (!isPauseLocate) {
					for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
						aMapLocationListener.onProviderDisabled(provider);
					}
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				if (!isPauseLocate) {
					for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
						aMapLocationListener.onProviderEnabled(provider);
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				if (!isPauseLocate) {
					DebugHelper.d(TAG, "onStatusChanged: status" + status);
					for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
						aMapLocationListener.onStatusChanged(provider, status, extras);
					}
				}
			}

			@Override
			public void onLocationChanged(AMapLocation loc) {
				if (!isPauseLocate) {
					// Only this AMapLocation callback drives the state change, and it runs before
					// subscribers are told, so state listeners hear of STATE_GPS before location
					// listeners get the fix that caused it.
					checkLocateState();
					for (AMapLocationListener aMapLocationListener : aMapLocationListenerMap.values()) {
						aMapLocationListener.onLocationChanged(loc);
					}
				}
			}

		};
	}

	void checkLocateState() {
		DebugHelper.d(TAG, "checkstate, current " + state_locate);
		if (state_locate == STATE_GPSNETWORK) {
			startUpdateLocationWithState(STATE_GPS);
		}
	}

	void setPauseLocate(boolean isPauseLocate) {
		this.isPauseLocate = isPauseLocate;

	}

	public void addAMapLocationListener(String aMapLocationListenerName, AMapLocationListener aMapLocationListener) {
		aMapLocationListenerMap.put(aMapLocationListenerName, aMapLocationListener);
	}

	public void removeAMapLocationListener(String aMapLocationListenerName) {
		aMapLocationListenerMap.remove(aMapLocationListenerName);
	}

	public void addAMapLocationStateListener(String aMapLocationStateListenerName, AMapLocationerStateListener aMapLocationStateListener) {
		aMapLocationStateListenerMap.put(aMapLocationStateListenerName, aMapLocationStateListener);
	}

	public void removeAMapLocationStateListener(String aMapLocationStateListenerName) {
		aMapLocationStateListenerMap.remove(aMapLocationStateListenerName);
	}

	/**
	 * Delivers the code synchronously on the calling thread to every registered state listener;
	 * with none registered it does nothing.
	 */
	public void broadCastStateChange(int tstate) {
		for (AMapLocationerStateListener aMapLocationerStateListener : aMapLocationStateListenerMap.values()) {
			aMapLocationerStateListener.onStateChange(tstate);
		}
	}
	
	
	


	public void stopUpdateLocation() {
		if (isStart) {
			isStart = false;
			DebugHelper.d(TAG, "--> stopUpdateLocation");
			// Pending setup runnables are not removed here; they see isStart false and return.
			releaseLocationManageIfNot();
		}
	}

	public void startUpdateLocation() {
		if (!isStart) {
			isStart = true;
			DebugHelper.d(TAG, "startUpdateLocation called");
			startUpdateLocationWithState(STATE_GPSNETWORK);
		}
	}

	private void releaseLocationManageIfNot() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(aMapListener);
			mAMapLocationManager = null;
		}
	}

	/**
	 * Each call creates a new Handler on the calling thread's Looper and posts a setup after 10
	 * ms; on the STATE_GPS switch this runs on whichever thread delivered the fix.
	 */
	private void startUpdateLocationWithState(int state) {
		state_locate = state;
		DebugHelper.d(TAG, "state changed to " + state);
		broadCastStateChange(state_locate);
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Guards against a stop that happened between posting and running.
				if (!isStart) {
					return;
				}
				DebugHelper.d(TAG, "get AMapLocationManager");
				mAMapLocationManager = LocationManagerProxy.getInstance(context);
				if (mAMapLocationManager == null) {
					// retry until the location manager is available
					handler.postDelayed(this, 50);
				} else {
					DebugHelper.d(TAG, "setup LocationManager");
					// Requests "lbs" data with 45,000 as the time argument and 100 as the distance
					// argument, reusing the same listener on both setup passes.
					mAMapLocationManager.requestLocationData("lbs", 45 * 1000, 100, aMapListener);
					mAMapLocationManager.setGpsEnable(true);
					handler.removeCallbacks(this);
				}

			}
		};
		handler.postDelayed(runnable, 10);

	}

}
