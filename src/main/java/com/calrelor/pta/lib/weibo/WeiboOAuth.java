/*
 * Runs Weibo's token-response OAuth login in an embedded WebView and returns the result to the
 * calling activity. onCreate initializes the SDK with the key, redirect URL and scope, then loads
 * the authorize URL. The WebViewClient catches navigation to the redirect URL, and
 * handleRedirectUrl routes the parsed parameters to AuthDialogListener. A valid token finishes the
 * activity with those parameters as result extras and also stores the token in the static
 * oauth2AccessToken; errors and cancellation only show a Toast and leave the page open.
 */
package com.calrelor.pta.lib.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;
import com.calrelor.pta.lib.misc.PropertiesHolder;
import com.calrelor.pta.lib.weibo.WeiboMaster.Key;

@SuppressLint("SetJavaScriptEnabled")
public class WeiboOAuth extends Activity implements Key {

	final static String TAG = WeiboOAuth.class.getName();

	/**
	 * Read once, when the class is first initialized.
	 */
	static final String CONSUMER_KEY = PropertiesHolder
			.getValue("weibo.oauth.app.key");
	static final String CONSUMER_SECRET = PropertiesHolder
			.getValue("weibo.oauth.app.secret");
	static final String REDIRECT_URL = PropertiesHolder
			.getValue("weibo.oauth.redirect.url");
	/**
	 * The same scope goes to the SDK, the authorize URL and the result Bundle.
	 */
	public static final String _SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog";

	private Context context;
	private ProgressDialog progressDialog;
	private AuthDialogListener authDialogListener;

	/**
	 * Static, so it outlives the activity, and each completed login replaces it.
	 */
	public static Oauth2AccessToken oauth2AccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Must come before loadUrl: it creates authDialogListener, which the WebView callbacks
		// use, and it initializes the SDK before getOauthURL reads from Weibo.
		WeiboOAuth.this.authorize();
		progressDialog = new ProgressDialog(this);
		// Not cancelable; BuWebChromeClient dismisses it once loading reaches 100%.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading....");
		LinearLayout linearLayout = new LinearLayout(this);
		final WebView mWebView = new WebView(this);
		linearLayout.addView(mWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(linearLayout);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		mWebView.setWebViewClient(new WeiboWebViewClient());
		mWebView.setWebChromeClient(new BuWebChromeClient());
		mWebView.loadUrl(getOauthURL(context));
		progressDialog.show();
	}

	/**
	 * 认证字符串URL获取
	 */
	private String getOauthURL(Context context) {
		CookieSyncManager.createInstance(context);
		WeiboParameters weiboParameters = new WeiboParameters();
		weiboParameters.add("client_id", Weibo.getApp_key());
		// Token response type: the token itself comes back as parameters of the redirect URL,
		// which handleRedirectUrl parses.
		weiboParameters.add("response_type", "token");
		weiboParameters.add("scope", _SCOPE);
		weiboParameters.add("redirect_uri", Weibo.getRedirecturl());
		weiboParameters.add("display", "mobile");
		String url = "https://api.weibo.com/oauth2/authorize" + "?"
				+ Utility.encodeUrl(weiboParameters);
		return url;
	}

	private void authorize() {
		Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL, _SCOPE);// 初始化
		authDialogListener = new AuthDialogListener();
	}

	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			try {
				// Any exception in this block is reported as a permission-denied WeiboException,
				// which only shows a Toast.
				values.putString(Key.SCOPE, _SCOPE);
				oauth2AccessToken = new Oauth2AccessToken(
						values.getString("access_token"),
						values.getString("expires_in"));
				Intent i = new Intent();
				// If the SDK judges the session invalid, nothing happens and the activity stays
				// open.
				if (oauth2AccessToken.isSessionValid()) {
					i.putExtras(values);
					// Callers must check for Key.RESULT_CODE (2), not RESULT_OK.
					WeiboOAuth.this.setResult(Key.RESULT_CODE, i);
					WeiboOAuth.this.finish();
				}
			} catch (Exception e) {
				onWeiboException(new WeiboException("appkey permission denied"));
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(context, "Auth error : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Neither error nor error_code means success; error=access_denied means cancel; anything else
	 * becomes a WeiboException. For example, error=x&error_code=100 gives WeiboException("x",
	 * 100). A non-numeric error_code makes Integer.parseInt throw.
	 */
	private void handleRedirectUrl(WebView view, String url) {
		Bundle values = Utility.parseUrl(url);

		String error = values.getString("error");
		String error_code = values.getString("error_code");

		if (error == null && error_code == null) {
			authDialogListener.onComplete(values);
		} else if ("access_denied".equals(error)) {
			authDialogListener.onCancel();
		} else {
			authDialogListener.onWeiboException(error_code == null ? new WeiboException(error)
					: new WeiboException(error, Integer.parseInt(error_code)));
		}
	}

	private class WeiboWebViewClient extends WebViewClient {

		// 回调地址在本页处理，其他链接交给外部浏览器打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "Redirect URL: " + url);
			if (url.startsWith(Weibo.getRedirecturl())) {
				handleRedirectUrl(view, url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Returning true in both branches means the WebView never loads these URLs itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Load failures only show a Toast; the activity stays open.
			authDialogListener.onError(new WeiboDialogError(description,
					errorCode, failingUrl));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted URL: " + url);
			// Also catches a redirect URL that starts loading without passing through
			// shouldOverrideUrlLoading, then stops that load.
			if (url.startsWith(Weibo.getRedirecturl())) {
				handleRedirectUrl(view, url);
				view.stopLoading();
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

	}// end of inner class

	class BuWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				progressDialog.dismiss();
			}
		}
	}
}
