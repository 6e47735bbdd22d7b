/*
 * Sets a WebView's cache and zoom settings and then hands the load to the inherited three-argument
 * loadUrl, which does the loading and reports to the listener.
 */
package com.drarazo.pta.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calrelor.pta.lib.misc.WebViewHolder;

/**
 * Loads this program's web pages: the library's WebViewHolder, plus a load that sets whether the
 * page may come from the cache and whether it can be zoomed.
 */
public class PtaWebViewHolder extends WebViewHolder {

	public void loadUrl(WebLoadingListener listener, WebView webView, String url, boolean useCache, boolean zoom) {
		WebSettings settings = webView.getSettings();
		// LOAD_DEFAULT lets the WebView use cached copies that are still valid; LOAD_NO_CACHE
		// always fetches from the network. The settings stay on the WebView, so they also apply to
		// later loads that skip this overload.
		settings.setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(zoom);
		settings.setBuiltInZoomControls(zoom);
		// The settings are set before the load so that this very load already uses them.
		loadUrl(listener, webView, url);
	}
}
