/*
 * Wraps one LoadingDailog behind the LoadingListener methods. initUI must run before any
 * showLoading call, because those calls use the dialog without a null check, while isLoading and
 * dismissLoading accept a missing dialog. Dismissing closes the dialog at once and cancels it
 * again 200 ms later through a handler.
 */
package com.drarazo.pta.app;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.widget.LoadingDailog;

public interface LoadingMaster {

	static class LoadingViewHolder {
		LoadingDailog loadingDailog;
	}

	static class LoadingLogic extends UILogic<PtaActivity, LoadingViewHolder>
			implements PtaUI, LoadingListener {

		public LoadingLogic(PtaActivity t) {
			super(t, new LoadingViewHolder());

		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.loadingDailog = new LoadingDailog(mActivity);
			mViewHolder.loadingDailog
					.setBackgroudResource(R.drawable.ic_alert_dailog_bg);
			mViewHolder.loadingDailog.setProgressDrawable(mActivity
					.getResources().getDrawable(R.anim.alert_loading));
		}

		@Override
		public boolean isLoading() {
			// A dialog not yet created counts as not loading.
			return this.mViewHolder.loadingDailog == null ? false
					: this.mViewHolder.loadingDailog.isShowing();
		}

		@Override
		public void dismissLoading() {
			if (this.mViewHolder.loadingDailog != null) {
				this.mViewHolder.loadingDailog.dismiss();
			}
			// The message is queued even when the dialog is null; the handler checks again before
			// calling cancel.
			dismissLoadingHandler.sendEmptyMessageDelayed(-1, 200);
		}

		/**
		 * A Handler built without a Looper argument binds to the thread that creates this logic,
		 * so that thread needs a looper.
		 */
		private Handler dismissLoadingHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (mViewHolder.loadingDailog != null) {
					mViewHolder.loadingDailog.cancel();
				}
				return false;
			}
		});

		@Override
		public void showLoading() {
			// Skips show when the dialog is already showing; before initUI the dialog is null and
			// this line throws.
			if (!isLoading()) {
				this.mViewHolder.loadingDailog.show();
			}

		}

		@Override
		public void showLoading(int msgId) {
			// These overloads show the dialog without the isLoading check.
			this.mViewHolder.loadingDailog.showLoading(msgId);
		}

		@Override
		public void showLoading(String msg) {
			this.mViewHolder.loadingDailog.showLoading(msg);
		}

		@Override
		public void showLoading(String title, String msg) {
			this.mViewHolder.loadingDailog.showLoading(title, msg);
		}
	}

	static interface LoadingListener {

		void showLoading(String title, String msg);

		void showLoading(String msg);

		void showLoading(int msgId);

		void showLoading();

		void dismissLoading();

		boolean isLoading();
	}

}
