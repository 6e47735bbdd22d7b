/*
 * Exchanges an OAuth authorization code for a Weibo access token by POSTing to the token endpoint
 * on a background thread, then hands the response text to a WeiboAccessTokenListener. With the
 * Looper constructor, results travel as Messages to a Handler on that looper, so the listener runs
 * on that thread. With the listener-only constructor, the handler stays null and the listener is
 * called directly on the worker thread.
 */
package com.calrelor.pta.lib.weibo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WeiboAccessTokenHandler {

	/**
	 * Null when the listener-only constructor is used; syncTimer checks it to choose between
	 * posting a Message and calling the listener directly.
	 */
	private Handler handler;

	private static final int GET_SUCCESS = 4529;
	private static final int GET_FAILED = 4530;

	private WeiboAccessTokenMaster.WeiboAccessTokenListener _listener;

	/**
	 * Fills the URL template with the four arguments in order and returns at once; each call
	 * starts its own thread, and the result arrives later through the handler or the listener.
	 */
	public void syncTimer(final String client_id, final String secret,
			final String redirect_uri, final String code) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = String.format(
						WeiboMaster.WEI_BO_ACCESS_TOKEN_URL,
						client_id, secret, redirect_uri, code);
				HttpPost httpPost = new HttpPost(url);
				try {
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-Type",
							"application/json;charset=utf-8");
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Any status other than 200 counts as failure: the handler path forwards the
					// response body, while the direct path sends a fixed error string.
					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = GET_FAILED;
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							handler.sendMessage(msg);
						} else {
							// The direct path calls the listener without a null check, so the
							// listener-only constructor needs a non-null listener.
							_listener.onError("{error:404}");
						}
					} else {
						String str = EntityUtils.toString(httpResponse
								.getEntity());
						if (handler != null) {
							Message msg = new Message();
							msg.what = GET_SUCCESS;
							msg.obj = str;
							handler.sendMessage(msg);
						} else {
							_listener.onSuccess(str);
						}
					}
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = GET_FAILED;
						msg.obj = "{error:505}";
						handler.sendMessage(msg);
					} else {
						_listener.onError("{error:505}");
					}
				}
			}
		};
		thread.start();
	}

	public WeiboAccessTokenHandler(Looper looper, WeiboAccessTokenMaster.WeiboAccessTokenListener listener) {
		this._listener = listener;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case GET_SUCCESS:
					if (_listener != null) {
						_listener.onSuccess(msg.obj.toString());
					}
					break;
				case GET_FAILED:
					if (_listener != null) {
						_listener.onError(msg.obj.toString());
					}
					break;
				}
				return true;
			}
		});
	}

	public WeiboAccessTokenHandler(WeiboAccessTokenMaster.WeiboAccessTokenListener syncer) {
		this._listener = syncer;
	}
}
