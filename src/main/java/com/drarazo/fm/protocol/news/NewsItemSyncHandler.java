/*
 * Fetches the preview of a single news item by id from the radio host on a new background thread
 * and hands the raw response body, or an error code, to a CommonGeneralListener. With a Looper,
 * results are posted through a Handler so the listener runs on that looper's thread. Without one,
 * the listener is called on the worker thread.
 */
package com.drarazo.fm.protocol.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NewsItemSyncHandler {
	final static String URI = "/news/newspreview?id=%s";
	protected CommonGeneralListener<String> _listener;
	protected Handler _handler;

	public NewsItemSyncHandler(CommonGeneralListener<String> listener) {
		_handler = null;
		_listener = listener;
	}

	public NewsItemSyncHandler(CommonGeneralListener<String> listener, Looper looper) {
		_handler = null;
		_listener = listener;
		_handler = new Handler(looper, new android.os.Handler.Callback() {

			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null)
						_listener.onSuccess(msg.arg2, "", (String) msg.obj);
					break;
				case 1:
					if (_listener != null)
						_listener.onFailed(msg.arg1, "");
					break;
				}
				return true;
			}
		});
	}

	protected void onSuccess(String flowerResult) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = flowerResult;
			_handler.sendMessage(msg);
		} else if (_listener != null) {
			_listener.onSuccess(0, "", flowerResult);
		}
	}

	protected void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else if (_listener != null) {
			_listener.onFailed(errorcode, "");
		}
	}

	public void syncNewsSingle(String actid) {
		final String actid_ = actid;
		Thread thread = new Thread() {

			public void run() {
				// actid_ is substituted for %s in the path as given.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost
						+ URI, actid_);
				HttpGet get = new HttpGet(uri);
				get.setHeader("Content-Type",
						"application/json;charset=utf-8");
				try {
					// A fresh DefaultHttpClient is created per call rather than using the one from
					// HttpProtocol.
					DefaultHttpClient httpcilent = new DefaultHttpClient();
					HttpResponse httpResponse = httpcilent.execute(get);
					int result = httpResponse.getStatusLine().getStatusCode();
					if (result == 200) {
						byte responseByte[] = EntityUtils
								.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body is reported as a failure, using the code
						// HttpProtocol derives from the response.
						if (responseByte.length == 0) {
							result = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(result);
						} else {
							String body = new String(responseByte, 0, responseByte.length);
							onSuccess(body);
						}
					} else {
						onFailed(result);
					}
				} catch (ClientProtocolException e) {
					Log.e("syncAction", e.getMessage());
					onFailed(-1);
				} catch (IOException e) {
					Log.e("syncAction", String.valueOf(e.getMessage()));
					onFailed(-1);
				} catch (Exception e) {
					Log.e("syncAction", String.valueOf(e.getMessage()));
					onFailed(-1);
				}
			}
		};
		thread.start();
	}
}
