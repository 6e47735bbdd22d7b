/*
 * Base dialog for screens that need the account uid, an action bar with back and close actions, a
 * network tip bar and a loading dialog. Callers run initActionBar(savedInstanceState, layoutId)
 * from onCreate. It drops the title, loads the account, sets the layout and looks up the action
 * bar. If the bar exists, it adds the tip bar when listener is true, then installs the home
 * action. Last, it creates the loading dialog. A Timer polls through a Handler so tip bar
 * visibility is changed on the handler's thread. dismiss stops both the timer and the loading
 * dialog.
 */
package com.drarazo.pta.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.widget.BuActionBar;
import com.drarazo.pta.widget.BuNetWorkTipView;
import com.calrelor.pta.lib.misc.NetGpsStatusHelper;
import com.calrelor.pta.lib.widget.LoadingDailog;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PtaDialog extends Dialog implements IPtaActivity {

	protected String TAG = PtaDialog.class.getSimpleName();
	protected PtaActivity mActivity;
	protected BuActionBar actionBar = null;

	public PtaDialog(PtaActivity activity) {
		super(activity, R.style.IPone_Dialog_Bg);
		mActivity = activity;
	}

	public PtaDialog(PtaActivity activity, int theme) {
		super(activity, theme);
		mActivity = activity;
	}

	public PtaActivity getActivity() {
		return mActivity;
	}

	public int getAudioMaxLength() {
		return PtaApplication.getReportMaxAudioLength();
	}

	protected PtaApplication application;
	public AccoutInfo accoutInfo;
	public String cuid = "";

	public void initActionBar(Bundle savedInstanceState, int layout_id,
			boolean listener) {
		// requestWindowFeature has to run before setContentView, so the title is removed before
		// the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		application = PtaApplication.getApplication();
		accoutInfo = PtaApplication.getAccoutInfo();
		// PtaApplication.getAccoutInfo falls back to a new AccoutInfo, so accoutInfo is not null
		// here.
		this.cuid = this.accoutInfo.getUid();
		this.setContentView(layout_id);
		// If the layout has no view with id actionbar, actionBar stays null, and both the tip bar
		// and the home action are skipped; getActionBarMeasuredHeight then reports 0.
		actionBar = (BuActionBar) this.findViewById(R.id.actionbar);
		if (null != actionBar) {
			if (listener) {
				initNetWorkView(actionBar);
			}
			initActionBar(actionBar);
		}
		initLoadingDailog();
	}

	public int getActionBarMeasuredHeight() {
		return null != actionBar ? actionBar.getMeasuredHeight() : 0;
	}

	public void initActionBar(Bundle savedInstanceState, int layout_id) {
		initActionBar(savedInstanceState, layout_id, true);
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		// The dialog is dismissed first, then the default listener finishes the host activity, so
		// back closes both.
		this.setActionBarHomeAction(actionBar, new PtaActivityHolder.ToBackListener() {
			@Override
			public void performAction(Activity activity) {
				dismiss();
				super.performAction(activity);
			}
		});
	}

	public void setCloseActionBar(BuActionBar actionBar) {
		actionBar.hindErrorBar();
		actionBar.addAction(new CloseAction());
		actionBar.setBackgroud(R.drawable.report_action_bg);
	}

	public class CloseAction extends BuActionBar.AbstractAction {
		public CloseAction() {
			super(mActivity.getResources().getDrawable(R.drawable.ic_commment_close));
		}

		@Override
		public void performAction(View view) {
			PtaDialog.this.dismiss();
		}
	}

	/**
	 * The holder keeps no state; a fresh one just installs the back action on actionBar for
	 * mActivity.
	 */
	public void setActionBarHomeAction(final BuActionBar actionBar,
			PtaActivityHolder.ToBackListener backListener) {
		new PtaActivityHolder().toBackAction(mActivity, actionBar,
				backListener);
	}

	@Override
	public void dismiss() {
		// Also hides any loading dialog and stops network polling; a cancelled Timer accepts no
		// new tasks.
		super.dismiss();
		dismissLoading();
		if (netWorkTimer != null) {
			netWorkTimer.cancel();
		}
		System.gc();
	}

	private Timer netWorkTimer = new Timer();
	private final int NET_WORK_ERROR = 2449;
	private BuNetWorkTipView buNetWorkTipView;

	// Shows the network tip bar while the network is unavailable
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message's what is ignored: each tick re-checks availability and sets the bar
			// GONE or VISIBLE, so it follows network state within about three seconds.
			if (buNetWorkTipView != null) {
				if (NetGpsStatusHelper.isNetworkAvailable(application)) {
					buNetWorkTipView.setVisibility(View.GONE);
				} else {
					buNetWorkTipView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void initNetWorkView(final BuActionBar actionBar) {
		this.initError();
		actionBar.addErrorBar(buNetWorkTipView);
		this.startSchedule();
	}

	private void startSchedule() {
		// The task runs on the timer's own thread, so it only posts a message and leaves the view
		// change to handler. The first tick comes after 1000 ms, then every 3000 ms.
		netWorkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(NET_WORK_ERROR);
			}
		}, 1000, 3000);
	}

	private void initError() {
		buNetWorkTipView = new BuNetWorkTipView(mActivity);
		buNetWorkTipView.setIcon(mActivity.getResources().getDrawable(
				R.drawable.ic_alert_tip));
		buNetWorkTipView
				.setBackgroundResource(R.drawable.ic_alert_tip_bar_bg);
		// Starts hidden; the first poll decides whether it shows.
		buNetWorkTipView.setVisibility(View.GONE);
		buNetWorkTipView.setBuNetWorkListen(new BuNetWorkTipView.BuNetWorkListen() {
			@Override
			public String getTip() {
				return null;
			}

			@Override
			public String getBtn() {
				return null;
			}

			@Override
			public void onClick() {
				// Tapping the bar opens the system Settings screen.
				mActivity.startActivity(new Intent(
						Settings.ACTION_SETTINGS));
			}
		});
	}

	/**
	 * True only while the tip bar is shown, so it is false before the first poll and whenever
	 * listener was false.
	 */
	public boolean isNetWorkError() {
		return buNetWorkTipView != null && buNetWorkTipView.getVisibility() == View.VISIBLE;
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

	private LoadingDailog loadingDailog;
	private Handler dismissLoadingHandler;

	protected void initLoadingDailog() {
		this.loadingDailog = new LoadingDailog(mActivity);
		this.loadingDailog
				.setBackgroudResource(R.drawable.ic_alert_dailog_bg);
		this.loadingDailog.setProgressDrawable(mActivity.getResources()
				.getDrawable(R.anim.alert_loading));
		dismissLoadingHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (loadingDailog != null) {
					loadingDailog.cancel();
				}
				return false;
			}
		});
	}

	public boolean isLoading() {
		return loadingDailog == null ? false : this.loadingDailog.isShowing();
	}

	public void dismissLoading() {
		if (loadingDailog != null) {
			this.loadingDailog.dismiss();
		}
		// Besides the immediate dismiss, a cancel follows 200 ms later, so a loading dialog shown
		// within that window is also closed.
		dismissLoadingHandler.sendEmptyMessageDelayed(-1, 200);
	}

	public void showLoading() {
		// A second call while the dialog is showing does nothing; the overloads below skip this
		// check.
		if (!this.isLoading()) {
			this.loadingDailog.show();
		}
	}

	public void showLoading(int msgId) {
		this.loadingDailog.showLoading(msgId);
	}

	public void showLoading(String msg) {
		this.loadingDailog.showLoading(msg);
	}

	public void showLoading(String title, String msg) {
		this.loadingDailog.showLoading(title, msg);
	}

	public String generatePttDir() {
		return FileHolder.DIR_PTT;
	}
	
	/**
	 * Asks FileHolder for a random name, so separate calls may return different names, while
	 * generatePttDir always returns the same directory.
	 */
	public String generatePttName() {
		return FileHolder.RandomFileName.getPttFileName();
	}
	
}
