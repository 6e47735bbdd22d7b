/*
 * Base activity for screens with a BuActionBar, a loading dialog, a network tip bar and
 * double-back exit. Setup goes through initActionBar(Bundle, int[, boolean]). It sets the layout
 * and installs the back action. It can also start a timer that rechecks the network every 3
 * seconds and shows or hides the tip bar. Last, it creates the loading logic that every loading
 * method delegates to. An emoji file is also loaded on a background thread.
 */
package com.drarazo.pta.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.emoji.EmojiConversionHolder;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.widget.BuActionBar;
import com.drarazo.pta.widget.BuNetWorkTipView;
import com.valnotor.codec.AudioActivity;
import com.calrelor.pta.lib.misc.NetGpsStatusHelper;
import com.calrelor.pta.lib.misc.StartHelper;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public abstract class PtaActivity extends AudioActivity implements
		IPtaActivity, LoadingMaster, LoadingMaster.LoadingListener {
 
	protected PtaApplication application;

	protected String TAG = PtaActivity.class.getSimpleName();
	// 首页顶部菜单部分
	protected BuActionBar actionBar = null;
	/**
	 * Created only in initActionBar(Bundle, int, boolean); every loading method, including the
	 * call in onDestroy, dereferences it.
	 */
	private LoadingLogic loadingLogic;

	private Timer netWorkTimer = new Timer();

	private BuNetWorkTipView buNetWorkTipView;
	public String cuid = "";
	public AccoutInfo accoutInfo;
	private final int NET_WORK_ERROR = 2449;
	/**
	 * Built on the thread that constructs the activity, so visibility changes run there even
	 * though the TimerTask posts from the Timer's thread; msg.what is not read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (buNetWorkTipView != null) {
				if (NetGpsStatusHelper.isNetworkAvailable(application)) {
					buNetWorkTipView.setVisibility(View.GONE);
				} else {
					buNetWorkTipView.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	};

	/**
	 * 
	 * 后台加载表情文件
	 * 
	 */
	private void init() {
		// Both onCreate and initActionBar start this load, so it can run twice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EmojiConversionHolder.getInstace().getFileText(PtaApplication.getApplication());
			}
		}).start();
	}

	@Override
	public int getAudioMaxLength() {
		return PtaApplication.getReportMaxAudioLength();
	}

	@SuppressWarnings("unused")
	public void initActionBar(Bundle savedInstanceState, int layout_id,
			boolean listener) {

		// Must come before setContentView below, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Calls AudioActivity.onCreate directly, not this class's onCreate.
		super.onCreate(savedInstanceState);

		this.application = PtaApplication.getApplication();
		accoutInfo = PtaApplication.getAccoutInfo();
		// getUid is called without a null check, so the application must already hold account
		// info.
		cuid = accoutInfo.getUid();

		setContentView(layout_id);
		// Without a BuActionBar under R.id.actionbar in the layout, the network bar and the
		// initActionBar hook are both skipped.
		actionBar = (BuActionBar) findViewById(R.id.actionbar);
		if (actionBar != null) {
			if (listener) {
				initNetWorkView(actionBar);
			}
			initActionBar(actionBar);
		}
		init();
		loadingLogic = new LoadingLogic(this);
		loadingLogic.initUI();
	}

	public int getActionBarMeasuredHeight() {
		// Stays 0 until the bar has been measured.
		return actionBar != null ? actionBar.getMeasuredHeight() : 0;
	}

	public void initActionBar(Bundle savedInstanceState, int layout_id) {
		initActionBar(savedInstanceState, layout_id, true);
	}

 
	/**
	 * True for 2000 ms after a first back press; mHandler resets it.
	 */
	private boolean isExit = false;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	private void initNetWorkView(BuActionBar actionBar) {
		initError();
		actionBar.addErrorBar(buNetWorkTipView);
		// Order matters: the tip view must exist before it is added and before the timer starts
		// posting updates.
		startSchedule();
	}

	private void startSchedule() {
		this.netWorkTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(NET_WORK_ERROR);
			}
		}, INetWorkListen.DELAY_TIME, INetWorkListen.LISTEN_TIMES);
	}

	private void initError() {
		buNetWorkTipView = new BuNetWorkTipView(this);

		buNetWorkTipView.setIcon(getResources().getDrawable(
				R.drawable.ic_alert_tip));
		buNetWorkTipView
				.setBackgroundResource(R.drawable.ic_alert_tip_bar_bg);

		// Stays hidden until a timer tick finds no network.
		buNetWorkTipView.setVisibility(View.GONE);
		buNetWorkTipView
				.setBuNetWorkListen(new BuNetWorkTipView.BuNetWorkListen() {

					@Override
					public void onClick() {
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}

					@Override
					public String getTip() {
						return null;
					}

					@Override
					public String getBtn() {
						return null;
					}
				});

	}

	public boolean isNetWorkError() {
		// Reflects the last timer check; false when network watching was never turned on.
		return buNetWorkTipView != null
				&& buNetWorkTipView.getVisibility() == View.VISIBLE;
	}

	protected void hindErrorBar() {
		if (actionBar != null) {
			actionBar.hindErrorBar();
		}
	}

	protected void showErrorBar() {
		if (actionBar != null) {
			actionBar.showErrorBar();
		}
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		setActionBarHomeAction(actionBar, new PtaActivityHolder.ToBackListener());
	}
	
	public void setActionBarHomeAction(BuActionBar actionBar,PtaActivityHolder.ToBackListener backListener){
    	new PtaActivityHolder().toBackAction(this,actionBar,backListener);

    }

	@Override
	public void showLoading(String title, String msg) {
		this.loadingLogic.showLoading(title, msg);
	}

	@Override
	public void showLoading(String msg) {
		this.loadingLogic.showLoading(msg);
	}

	@Override
	public void showLoading(int msgId) {
		this.loadingLogic.showLoading(msgId);

	}

	@Override
	public void showLoading() {
		this.loadingLogic.showLoading();

	}

	@Override
	public void dismissLoading() {
		this.loadingLogic.dismissLoading();

	}

	@Override
	public boolean isLoading() {
		return this.loadingLogic.isLoading();
	}

 
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		stopTracker();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needs loadingLogic, so initActionBar must have run before the activity is destroyed.
		dismissLoading();

		if (netWorkTimer != null) {
			// Stops further timer ticks; messages already queued to the handler may still arrive.
			netWorkTimer.cancel();
		}
		System.gc();
	}

	/**
	 * Not an override of onKeyDown. It returns false for back after handling it, and the parent's
	 * result for other keys.
	 */
	protected  boolean onKeyDownListener(int keyCode, KeyEvent event) {
		boolean d = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			d = super.onKeyDown(keyCode, event);
		}
		return d;
	}

	private void exit() {
		// A back press at 0 s shows the toast and sets isExit. Another press at 1.5 s opens the
		// home screen and ends the process. A press at 2.5 s only shows the toast again, since the
		// flag was cleared at 2 s.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.logout_double_click,
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}
	
	protected void toBackPressedActivity(Class<?> clazz){
    	 Intent intent = new Intent(this, clazz);
		 Bundle extras = new Bundle();
		 // The started activity receives onBackPressed = true in its extras.
		 extras.putBoolean("onBackPressed", true);
		 intent.putExtras(extras);
		 StartHelper.startActivity(this, intent);
    }

	@Override
	public String generatePttDir() {
		// The directory and the names both come from FileHolder, with a random name on each call.
		return FileHolder.DIR_PTT;
	}

	@Override
	public  String generatePttName() {
		return FileHolder.RandomFileName.getPttFileName();
	}
}
