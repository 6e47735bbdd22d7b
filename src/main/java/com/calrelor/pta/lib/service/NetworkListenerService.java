/*
 * Base service that watches two sources of connectivity change and turns them into onConnected and
 * onDisConnected calls for a subclass. onCreate fetches the TelephonyManager. Each start request
 * then registers a PhoneStateListener for mobile data state and a BroadcastReceiver for the
 * connectivity broadcast, and onDestroy removes both. The two sources are independent, so one
 * network change may produce a callback from each, and a subclass should tolerate repeated calls.
 */
package com.calrelor.pta.lib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calrelor.pta.lib.debug.PtaDebug;

/**
 * <li> 网络变化监听器：WIFI和3G 的变化
 */
public abstract class NetworkListenerService extends Service implements
		NetworkListener {

	private static final String TAG = NetworkListenerService.class.getName();

	/** 网络连接变化监听器 */
	private BroadcastReceiver connectivityReceiver = new NetWorkStateReceiver();

	/** 移动网络（3G）连接变化监听器 */
	private PhoneStateListener phoneStateListener = new NetPhoneStateListener();
	private TelephonyManager telephonyManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and runs only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before start(), since both registering and removing the listener call listen on
		// this manager.
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		start();
		
	}
	/**
	 *<li> targetSdkVersion >= 5 时返回START_STICKY，否则返回0
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Calls onStart directly, so this path registers the listeners the same way onStart does.
		onStart(intent, startId);
		boolean mStartCompatibility = false;
		// An app targeting level 4 gets 0, the compatibility code, while level 5 and above gets
		// START_STICKY, so the system restarts the service after killing it.
		if (getApplicationInfo().targetSdkVersion < 5) {
			mStartCompatibility = true;
		}
		return mStartCompatibility ? 0 : START_STICKY;
	}

	private void registerConnectivityReceiver() {
		// LISTEN_DATA_CONNECTION_STATE makes the telephony service deliver mobile data state
		// changes to onDataConnectionStateChanged.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	private void unRegisterConnectivityReceiver() {
		// LISTEN_NONE stops all callbacks to this listener, and the broadcast receiver is then
		// unregistered.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(connectivityReceiver);
	}

	private void start() {
		registerConnectivityReceiver();
	}

	private void stop() {
		unRegisterConnectivityReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();
	}

	/** 移动网络变化监听器 */
	private class NetPhoneStateListener extends PhoneStateListener {

		@Override
		public void onDataConnectionStateChanged(int myState) {
			super.onDataConnectionStateChanged(myState);

			PtaDebug.d(TAG, "3G网络连接有变化...当前状态：" + getState(myState));

			// Only the connected and disconnected states trigger callbacks; the connecting and
			// suspended states are logged and ignored.
			switch (myState) {

			case TelephonyManager.DATA_CONNECTED:
				// 网络有效
				onConnected();
				break;
			case TelephonyManager.DATA_DISCONNECTED:
				// 网络失效
				onDisConnected();
				break;
			}
		}

		/**
		 * Maps a data state code to its constant name for logging; any code not listed yields
		 * DATA_<UNKNOWN>.
		 */
		private String getState(int state) {

			String myState = "DATA_<UNKNOWN>";

			switch (state) {
			case TelephonyManager.DATA_DISCONNECTED:
				myState = "DATA_DISCONNECTED";
				break;
			case TelephonyManager.DATA_CONNECTING:
				myState = "DATA_CONNECTING";
				break;
			case TelephonyManager.DATA_CONNECTED:
				myState = "DATA_CONNECTED";
				break;
			case TelephonyManager.DATA_SUSPENDED:
				myState = "DATA_SUSPENDED";
				break;
			}
			return myState;
		}
	}

	/** 网络连接变化监听器 */
	private class NetWorkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PtaDebug.d(TAG, "网络变化监听器:action=" + action);
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// No active network means there is no usable default connection, so the else branch
			// reports disconnection.
			if (networkInfo != null) {
				PtaDebug.d(TAG, "Network Type  = "
						+ networkInfo.getTypeName() + ";State = "
						+ networkInfo.getState());

				// An active network that is not yet connected, such as one still connecting,
				// triggers neither callback.
				if (networkInfo.isConnected()) {
					// 网络有效
					PtaDebug.i(TAG, "网络变化监听器:已经连接上");
					onConnected();
				}
			} else {
				PtaDebug.i(TAG, "网络变化监听器:连接不可用");

				// 网络失效
				onDisConnected();
			}
		}

	}
}
