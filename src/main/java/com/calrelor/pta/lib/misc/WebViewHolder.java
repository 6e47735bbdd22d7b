/*
 * Sets up a WebView for one page load: JavaScript is turned on, a WebViewClient and a
 * WebChromeClient forward page events to the given WebLoadingListener, and then the url is loaded.
 * Each call installs new clients and replaces any the WebView had, so only the last listener
 * passed hears events. The listener also decides how links are handled, through
 * isOpenNewURLInOtherBrowser.
 */
package com.calrelor.pta.lib.misc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page into a WebView and passes its events to a WebLoadingListener.
 */
public class WebViewHolder {

	/**
	 * Page events of loadUrl. The defaults do nothing; links stay in the WebView unless
	 * isOpenNewURLInOtherBrowser() is true.
	 */
	public static abstract class WebLoadingListener {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished(WebView view, String url) {
		}

		public void onProgressChanged(WebView view, int newProgress) {
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		public boolean isOpenNewURLInOtherBrowser() {
			return false;
		}
	}

	/**
	 * Turns on JavaScript, hooks the listener up and loads url.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadUrl(final WebLoadingListener listener, WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Asked on each navigation: true hands the url to an outside app through
				// ACTION_VIEW and keeps the current page, while false lets the WebView load it
				// itself.
				if (listener.isOpenNewURLInOtherBrowser()) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Progress values from 0 to 100 arrive only through the chrome client, not through the
		// WebViewClient.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				listener.onProgressChanged(view, newProgress);
			}
		});
		webView.loadUrl(url);
	}
}
