/*
 * Runs the implicit-grant OAuth login inside a full-screen WebView and hands the resulting
 * credentials back to the caller as an Activity result. onCreate configures an OAuthV2 from the
 * app settings and loads its authorization URL. BuWebViewClient watches every page start for a URL
 * carrying access_token= and parses it into that same OAuthV2. setResult then packs token, expiry,
 * openid and openkey, plus name and nick, into a Bundle using the Key names getJson expects. A
 * progress dialog covers loading and is dismissed when a page reports full progress.
 */
package com.calrelor.pta.lib.tweibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.tweibo.TWeiboMaster.Key;
import com.calrelor.pta.lib.tweibo.TWeiboMaster.OAuthParams;

/**
 * 腾讯微博OAuth2授权认证
 */
@SuppressLint("SetJavaScriptEnabled")
public class TWeiboOAuth extends Activity implements OAuthParams, Key {
	private static final String TAG = TWeiboOAuth.class.getName();
	private OAuthV2 oAuthV2 = null;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading....");
		LinearLayout linearLayout = new LinearLayout(this);
		WebView webView = new WebView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.addView(webView, params);

		setContentView(linearLayout);
		oAuthV2 = new OAuthV2(REDIRECT_URL);
		oAuthV2.setClientId(APP_KEY);
		oAuthV2.setClientSecret(APP_SECRET);
		OAuthV2Client.getQHttpClient().shutdownConnection();

		String urlStr = OAuthV2Client.generateImplicitGrantUrl(oAuthV2);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webView.requestFocus();
		webView.setWebViewClient(new BuWebViewClient());
		webView.setWebChromeClient(new BuWebChromeClient());
		Log.d(TAG, "WebView Starting...." + urlStr.toString());
		webView.loadUrl(urlStr);
		progressDialog.show();
	}

	private void setResult(OAuthV2 authV2) {
		String name = "";
		String nickname = "";
		// getMsg is split on & and then on =, keeping only exact two-part pairs:
		// "name=abc&nick=xy" gives name abc and nickname xy, while a value containing = splits
		// into three parts and is skipped, leaving that field empty.
		String[] params = authV2.getMsg().split("&");
		if (params != null) {
			for (String pa : params) {
				if (!StringUtils.isEmpety(pa)) {
					String[] keyValues = pa.split("=");
					if (keyValues != null && keyValues.length == 2) {
						if (keyValues[0] != null
								&& Key.NAME.equals(keyValues[0])) {
							name = keyValues[1];
						} else if (keyValues[0] != null
								&& Key.NICK_NAME.equals(keyValues[0])) {
							nickname = keyValues[1];
						}
					}
				}
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString(Key.NAME, name);
		bundle.putString(Key.NICK_NAME, nickname);
		bundle.putString(Key.EXPIRES_IN, authV2.getExpiresIn());
		bundle.putString(Key.ACCESS_TOKEN, authV2.getAccessToken());
		bundle.putString(Key.OPEN_ID, authV2.getOpenid());
		bundle.putString(Key.OPEN_KEY, authV2.getOpenkey());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Key.RESULT_CODE, intent);
	}

	/**
	 * 声明WebViewClient
	 * 
	 */
	class BuWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps every navigation inside this WebView, so the redirect carrying the token also
			// reaches onPageStarted.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			PtaDebug.d(TAG, "URL = " + url);
			if (url.indexOf("access_token=") != -1) {
				// Everything from access_token= onward is parsed; for example
				// "...#access_token=A&expires_in=B&openid=C" yields
				// "access_token=A&expires_in=B&openid=C".
				int start = url.indexOf("access_token=");
				String responseData = url.substring(start);
				OAuthV2Client.parseAccessTokenAndOpenId(responseData, oAuthV2);
				setResult(oAuthV2);
				view.destroyDrawingCache();
				// The result is set before the view is destroyed and the Activity finishes, so the
				// caller receives it when this Activity closes.
				view.destroy();
				finish();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// On any SSL error the load is cancelled instead of proceeding.
			handler.cancel();
		}
		
	}

	class BuWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The dialog is not cancelable, so it stays up until some page reaches 100.
			if (newProgress == 100) {
				progressDialog.dismiss();
			}
		}
	}
}
