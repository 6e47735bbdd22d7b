/*
 * Base activity that sets up a title-less content view, reports resume and pause to JPush and
 * Zhuge analytics, and can show a network tip bar. Subclasses call initChildView from their own
 * onCreate. When isCheck is true, a BuNetWorkTipView is added to the error_bar container, and a
 * connectivity receiver shows it when neither mobile nor wifi is connected. The receiver is
 * registered in onResume and removed in onPause. Tapping the tip opens the system settings screen.
 */
package com.drarazo.jglh.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.drarazo.jglh.widget.BuNetWorkTipView;
import com.drarazo.pta.R;
import com.zhuge.analysis.stat.ZhugeSDK;

public abstract class BaseActivity extends FragmentActivity {

	private BuNetWorkTipView buNetWorkTipView;

	private boolean mIsCheckNet = false;

	/**
	 * This calls super.onCreate itself, so it takes the place of that call in a subclass's
	 * onCreate. The window feature is requested first because it has to come before
	 * setContentView.
	 */
	public void initChildView(Bundle savedInstanceState, int layout_id,
			boolean isCheck) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layout_id);
		mIsCheckNet = isCheck;
		init();
	}

	/**
	 * This only runs when checking is on. A layout without error_bar leaves buNetWorkTipView null,
	 * and the receiver then returns without updating anything.
	 */
	private void init() {
		if (mIsCheckNet) {
			try {
				ViewGroup actionBar = ((ViewGroup) findViewById(R.id.error_bar));
				if (actionBar != null) {
					initChildView(actionBar);
				}
			} catch (Exception e) {

			}

		}
	}

	private void initChildView(ViewGroup actionBar) {
		buNetWorkTipView = new BuNetWorkTipView(this);
		buNetWorkTipView.setVisibility(View.GONE);
		buNetWorkTipView.setBuNetWorkListen(new BuNetWorkTipView.BuNetWorkListen() {

			public void onClick() {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}

			public String getTip() {
				return null;
			}

			public String getBtn() {
				return null;
			}
		});
		actionBar.addView(buNetWorkTipView);

	}


	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(getApplicationContext());

		// A new receiver is created on every resume and unregistered on pause, and both steps use
		// the mIsCheckNet flag fixed at creation, so each registration is paired with its removal.
		if (mIsCheckNet) {
			registerReceiver();
		}
		
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(getApplicationContext());

		if (mIsCheckNet) {
			unregisterReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver();
		registerReceiver(myReceiver, mFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}

	private ConnectionChangeReceiver myReceiver;

	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mMobNetInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo mWifiNetInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (buNetWorkTipView == null) {
				return;
			}
			// a device without a mobile or wifi radio reports null for it
			if ((mMobNetInfo == null || !mMobNetInfo.isConnected())
					&& (mWifiNetInfo == null || !mWifiNetInfo.isConnected())) {
				buNetWorkTipView.setVisibility(View.VISIBLE);
			} else {
				buNetWorkTipView.setVisibility(View.GONE);
			}
		}
	}

}
