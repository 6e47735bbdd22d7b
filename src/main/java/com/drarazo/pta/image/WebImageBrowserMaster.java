/*
 * Holds the parts of the web image viewer. WebImageBrowserLogic binds the views, resolves the
 * image address and loads a bundled HTML page. JSInterface gives that address to the page's script
 * under the name imageBrowser, and the view holder keeps the bound views. Types nested in an
 * interface are implicitly static, and WebImageBrowser implements this interface, which lets it
 * use these names unqualified.
 */
package com.drarazo.pta.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.web.PtaWebViewHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.WebViewHolder;

import java.io.File;

interface WebImageBrowserMaster {
	class JSInterface {
		PtaActivity mActivity;
		String url = "";

		public JSInterface(PtaActivity mActivity,String url) {
			this.mActivity = mActivity;
			this.url = url;
		}

		@JavascriptInterface
		public String getJavaScriptDatas() {
			// 转义反斜杠和双引号，避免地址破坏脚本字符串
			String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("\"", "\\\"");
			String js = " var datas = { _data : { \"res\"" + ":" + "\""
					+ safeUrl + "\"}, getRes : function() {"
					+ "return this._data.res;}};";
			System.out.println(js);
			return js;
		};

		@JavascriptInterface
		public void finish() {
			mActivity.finish();
		}
	} 
	
	class WebImageBrowserViewHolder{		
		WebView common_web_view;
		View common_error;
		View loading_rl;//表示加载
	}

	@SuppressLint("JavascriptInterface") 
	class WebImageBrowserLogic extends UILogic<PtaActivity,WebImageBrowserViewHolder> implements PtaUI {
		final String TAG = WebImageBrowserLogic.class.getName();
		private String url = "";

		public WebImageBrowserLogic(PtaActivity t) {
			super(t, new WebImageBrowserViewHolder());
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.common_error.getId()) {//重新加载
				loadDetail();
			}
		}

		@Override
		public void initUI(Object... params) {
			try {
				// Failures here are swallowed. A missing url key leaves url null once new File
				// throws, and loading still goes ahead.
				url = ((Bundle) params[0]).getString("url");
				File file=new File(url);
				
				File picFile=new File(FileHolder.DIR_PIC+file.getName());
				if(null!=picFile && picFile.exists() && picFile.length()>10){
					url="file://"+FileHolder.DIR_PIC+picFile.getName();
				}
			} catch (Exception e) {
			}

			mViewHolder.common_web_view = (WebView) mActivity
					.findViewById(R.id.common_web_view);
			mViewHolder.common_web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mViewHolder.common_error = (View) mActivity.findViewById(R.id.common_error);
			mViewHolder.loading_rl = (View) mActivity
					.findViewById(R.id.loading_rl);
			mViewHolder.common_error.setOnClickListener(this);

			loadDetail();
		}

		void showLoading() {
			mViewHolder.loading_rl.setVisibility(View.VISIBLE);
		}

		void dissmisLoading() {
			mViewHolder.loading_rl.setVisibility(View.GONE);
		}

		@SuppressWarnings("deprecation")
		private void loadDetail() {
			// The script object captures url as it is at this moment, so initUI must set url
			// before this runs.
			mViewHolder.common_web_view.addJavascriptInterface(new JSInterface(mActivity,url),
					"imageBrowser");
			PtaWebViewHolder webViewHolder = new PtaWebViewHolder();
			WebViewHolder.WebLoadingListener loadingListener = new WebViewHolder.WebLoadingListener() {

				@Override
				public void onProgressChanged(WebView webView, int newProgress) {
					// The spinner is hidden and the page's init() function is called only at full
					// progress.
					if (100 == newProgress) {
						dissmisLoading();
						webView.loadUrl("javascript:init()");
					}
				}

				@Override
				public void onPageStarted(WebView webView, String url,
						Bitmap favicon) {
					// This url is the page being started, not the field. The bundled blank page is
					// treated as the failed state and shows the error view; any other page shows
					// the spinner and hides the error view.
					if(false==url.equals("file:///android_asset/html/blank.html")){
						showLoading();
						mViewHolder.common_error.setVisibility(View.GONE);
					} else {
						mViewHolder.common_error.setVisibility(View.VISIBLE);
					}					
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView webView,
						int errorCode, String description, String failingUrl) {
					mViewHolder.common_error.setVisibility(View.VISIBLE);
				}

			};
			
			webViewHolder.loadUrl(loadingListener,
					mViewHolder.common_web_view,"file:///android_asset/html/image_web_browser.html", false ,true );
		}
	}
}
