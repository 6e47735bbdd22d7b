/*
 * Wraps one LoadingDailog behind a process-wide singleton and the LoadingListener contract. The
 * dialog is created in the constructor. Show calls run only while MainActivity reports a valid
 * view, and every call swallows exceptions. Dismissing closes the dialog at once and schedules a
 * second cancel 200 ms later, and any later show call clears that cancel so it cannot close the
 * new dialog.
 */
package com.drarazo.jglh.widget.loading;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drarazo.jglh.MainActivity;
import com.drarazo.pta.R;

public class LoadingWidget implements LoadingListener{
	static LoadingWidget instance = null ;
	LoadingDailog loadingDailog  ;
	Activity mActivity;
	
	/**
	 * Created lazily: only the first Activity passed is used, and later arguments are ignored
	 * until setInstance replaces or clears the instance.
	 */
	public static LoadingWidget getInstance(Activity t) {
		if (instance == null) {
			instance = new LoadingWidget(t);
		}
		return instance ;
	}

	public static void setInstance(LoadingWidget instance) 
	{
		LoadingWidget.instance = instance;
	}

	public LoadingWidget(Activity t) {
		mActivity = t;
		// A Handler built this way is bound to the looper of the constructing thread, so the
		// delayed cancel runs there.
		dismissLoadingHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(loadingDailog!=null){
					loadingDailog.cancel();
				}
				return false;
			}
		});
		initUI() ;
	}

	public void initUI(Object... obj){
		loadingDailog = new LoadingDailog(mActivity);
		loadingDailog.setBackgroudResource(R.drawable.ic_alert_dailog_bg);
		loadingDailog.setProgressDrawable(mActivity.getResources().getDrawable(R.anim.alert_loading));
	}
	
	@Override
	public boolean isLoading() {
		return loadingDailog == null ? false : loadingDailog.isShowing();
	}


	@Override
	public void dismissLoading() {
		try {
			if(loadingDailog!=null){
				loadingDailog.dismiss();
			}
			// The what value -1 marks the follow-up cancel, and the showLoading methods remove
			// exactly these pending messages.
			dismissLoadingHandler.sendEmptyMessageDelayed(-1, 200);
		} catch (Exception e) {
		} 
	}
	private Handler dismissLoadingHandler;

	@Override
	public void showLoading() {
		try {
			dismissLoadingHandler.removeMessages(-1);
			if(MainActivity.getInstance()!=null && MainActivity.getInstance().isViewValidated()
					&& !isLoading()){
				loadingDailog.show();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void showLoading(int msgId) {
		try {
			dismissLoadingHandler.removeMessages(-1);
			if(MainActivity.getInstance()!=null && MainActivity.getInstance().isViewValidated()) {
				loadingDailog.showLoading(msgId);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void showLoading(String msg) {
		try {
			dismissLoadingHandler.removeMessages(-1);
			if(MainActivity.getInstance()!=null && MainActivity.getInstance().isViewValidated()) {
				loadingDailog.showLoading(msg);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void showLoading(String title, String msg) {
		try {
			dismissLoadingHandler.removeMessages(-1);
			if(MainActivity.getInstance()!=null && MainActivity.getInstance().isViewValidated()) {
				loadingDailog.showLoading(title, msg);
			}
		} catch (Exception e) {
		}
	}
}
