/*
 * Loads the page named by the news_url extra into a WebView and keeps a loading overlay and an
 * error view in step with it. ProgramDetailLogic finds the three views in initUI and starts
 * loadDetail, whose listener shows the overlay when a page starts and hides it at 100% progress. A
 * load error swaps in a local blank page and shows the error view; tapping that view calls
 * loadDetail again.
 */
package com.drarazo.fm.subject;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.web.PtaWebViewHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.WebViewHolder;

interface SubjectDetailMaster {

	class ProgramDetailViewHolder {
		WebView common_web_view;
		View common_error;
		View loading_rl;
	}

	class ProgramDetailLogic extends UILogic<PtaActivity, ProgramDetailViewHolder> implements PtaUI{

		final String TAG = ProgramDetailLogic.class.getName();
		private Bundle bundle = new Bundle();

		public ProgramDetailLogic(PtaActivity t) {
			super(t, new ProgramDetailViewHolder());
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == mViewHolder.common_error.getId()){
				loadDetail();
			}
		}

		@Override
		public void initUI(Object... params) {
			// params[0] must be the Bundle of intent extras; a missing news_url key passes null as
			// the url.
			bundle = (Bundle)params[0];
			mViewHolder.common_web_view = (WebView)mActivity.findViewById(R.id.common_web_view);
			mViewHolder.common_error = mActivity.findViewById(R.id.common_error);
			mViewHolder.loading_rl = mActivity.findViewById(R.id.loading_rl);
			mViewHolder.common_error.setOnClickListener(this);
			loadDetail();
			mViewHolder.common_web_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
					return false;
				}
			});
		}
		
		void showLoading(){
			mViewHolder.loading_rl.setVisibility(View.VISIBLE);
		}
		
		void dissmisLoading(){
			mViewHolder.loading_rl.setVisibility(View.GONE);
		}
		
		private void loadDetail(){
			new PtaWebViewHolder().loadUrl(new WebViewHolder.WebLoadingListener() {

				@Override
				public void onProgressChanged(WebView webView, int newProgress) {
					if (newProgress == 100) {
						dissmisLoading();
					}
				}

				@Override
				public void onPageStarted(WebView webView, String url,
						Bitmap favicon) {
					// The blank fallback page loaded after an error keeps the error view up; any
					// other page hides it and shows the loading overlay.
					if (!url.equals("file:///android_asset/html/blank.html")) {
						showLoading();
						mViewHolder.common_error.setVisibility(View.GONE);
					} else {
						mViewHolder.common_error.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Either this check or onProgressChanged at 100 hides the overlay, whichever
					// sees the page complete.
					if (view.getProgress() == 100) {
						dissmisLoading();
					}
				}

				@Override
				public void onReceivedError(WebView webView, int errorCode,
						String description, String failingUrl) {
					webView.loadUrl("file:///android_asset/html/blank.html");
					mViewHolder.common_error.setVisibility(View.VISIBLE);
				}

			}, mViewHolder.common_web_view, bundle.getString("news_url"));
		}

		public void share() {
			

		}

	}

}
