/*
 * Drives the news detail screen: it takes the news item from the launch bundle and binds the web
 * view, error view and loading view. It then loads a bundled HTML page with a fresh bridge exposed
 * as "newsDetail". Loading progress toggles the loading view. At 100% it calls the page's init()
 * so the page can pull its data through the bridge. A load error falls back to the bundled page
 * and shows the error view, and clicking that view reloads. The comment count and input box are
 * handled by the comment logic, and share builds text and an image path from the same item.
 */
package com.drarazo.fm.news;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.other.ShareContentMaster;
import com.drarazo.pta.web.PtaWebViewHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.misc.WebViewHolder;

interface NewsDetailMaster {

	@SuppressLint("JavascriptInterface")
	class NewsDetailLogic extends UILogic<PtaActivity, NewsDetailViewHolder> implements PtaUI,SubmitCommentMaster{
		/**
		 * Field initializers run after the super constructor returns, so this receives whatever
		 * mActivity that constructor stored.
		 */
		SubmitCommentMaster.SubmitCommentlLogic submitCommentlLogic = new SubmitCommentMaster.SubmitCommentlLogic(mActivity);
		private FM1041News fm1041News = new FM1041News();

		public NewsDetailLogic(PtaActivity t) {
			super(t, new NewsDetailViewHolder());
		}

		final String TAG = NewsDetailLogic.class.getName();

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.common_error.getId()) {
				loadDetail();
			}
		}

		@Override
		public void initUI(Object... params) {
			try {
				// Any exception here, such as an empty params array or a first argument that is
				// not a Bundle, keeps the default empty news item.
				fm1041News = (FM1041News) ((Bundle) params[0]).getSerializable("fm1041News");
			} catch (Exception e) {}
			
			submitCommentlLogic.initUI(params);
			mViewHolder.common_web_view = (WebView) mActivity.findViewById(R.id.common_web_view);
			mViewHolder.common_error = (View) mActivity.findViewById(R.id.common_error);
			mViewHolder.loading_rl = (View) mActivity.findViewById(R.id.loading_rl);
			
			// Registered before the first load so that a failure on that load can already be
			// retried by tapping the error view.
			mViewHolder.common_error.setOnClickListener(this);
			
			submitCommentlLogic.setCount(fm1041News.getCommentCount() + "");
			loadDetail();
			submitCommentlLogic.toggerBox(false);
			// Every press on the page hides the comment box. Returning false leaves the touch to
			// the web view, so scrolling and link taps still work.
			mViewHolder.common_web_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						submitCommentlLogic.toggerBox(false);
					}
					return false;
				}
			});
		}
		
		void showLoading() {
			mViewHolder.loading_rl.setVisibility(View.VISIBLE);
		}

		void dissmisLoading() {
			mViewHolder.loading_rl.setVisibility(View.GONE);
		}

		private void loadDetail() {
			PtaWebViewHolder webViewHolder = new PtaWebViewHolder();
			// A new bridge is built on every load, so each retry rereads the template and the
			// current news item.
			mViewHolder.common_web_view.addJavascriptInterface(new NewsDetailJavaScriptInterface(mActivity,submitCommentlLogic,fm1041News), "newsDetail");
			WebViewHolder.WebLoadingListener webLoadingListener = new WebViewHolder.WebLoadingListener() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// init() runs only once loading reports 100, so the page script asks for its
					// data after the page is in place.
					if (newProgress == 100) {
						dissmisLoading();
						view.loadUrl("javascript:init()");
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					showLoading();
					mViewHolder.common_error.setVisibility(View.GONE);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The URL check stops a failure of the bundled page itself from reloading that
					// same page again and again.
					if(!"file:///android_asset/news/detail_page_web.html".equals(failingUrl)) {
						view.loadUrl("file:///android_asset/news/detail_page_web.html");
					}
					mViewHolder.common_error.setVisibility(View.VISIBLE);
				}
			};
			webViewHolder.loadUrl(webLoadingListener, mViewHolder.common_web_view, "file:///android_asset/news/detail_page_web.html");
		}
		
		public void share() {
			ShareContentMaster.ShareContentHolder.share(mActivity, getContent(), getImage());
		}
		
		/**
		 * Produces "title url name " with a single space after each part, including the last; a
		 * missing URL is appended as "null".
		 */
		private String getContent() {
			StringBuilder shareContent = new StringBuilder();
			shareContent.append(fm1041News.getTitle());
			shareContent.append(" ");
			shareContent.append(fm1041News.getNewsUrl());
			shareContent.append(" ");
			shareContent.append(PtaApplication.getShareToWeiboAtName());
			shareContent.append(" ");
			return shareContent.toString();
		}
		
		private String getImage() {
			// Gives the cached picture path without checking that the file exists, or "" when the
			// item has no image.
			return StringUtils.isEmpety(fm1041News.getImage()) ? "" : (FileHolder.DIR_PIC + fm1041News.getImage());
		}
	}
	
	class NewsDetailViewHolder {
		WebView common_web_view;
		View common_error;
		View loading_rl;
	}
	

}
