/*
 * Fetches the ad payload from the radio host's /platform/ads path on a new background thread and
 * hands the raw response body, or an error code, to a CommonGeneralListener. When built with a
 * Looper, results are posted as messages to a Handler on that looper, so the listener runs on the
 * looper's thread. Without a Looper, the listener is called directly on the worker thread. Each
 * syncAD call starts its own thread.
 */
package com.drarazo.fm.protocol.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ADSyncHandler {
	final static String URI = "/platform/ads";
	protected Handler _handler;
	protected CommonGeneralListener<String> _listener;

	public ADSyncHandler(CommonGeneralListener<String> listener) {
		_handler = null;
		_listener = listener;
	}

	public ADSyncHandler(CommonGeneralListener<String> listener, Looper looper) {
		_handler = null;
		_listener = listener;
		// Message what 0 carries the body in obj and what 1 carries the error code in arg1,
		// matching onSuccess and onFailed below.
		_handler = new Handler(looper, new android.os.Handler.Callback() {

			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null)
						_listener.onSuccess(0, "", (String) msg.obj);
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

	protected void onSuccess(String ad) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ad;
			_handler.sendMessage(msg);
		} else if (_listener != null) {
			_listener.onSuccess(0, "", ad);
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

	public void syncAD() {
		Thread thread = new Thread() {

			public void run() {
				// URI holds no format specifiers, so the format call only joins host and path.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost
                                            + URI); 
				HttpGet get = new HttpGet(uri);
				get.setHeader("Accept", "application/json");
				get.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpcilent = HttpProtocol
							.getDefaultHttpClient();
					HttpResponse httpResponse = httpcilent.execute(get);
					int result = httpResponse.getStatusLine().getStatusCode();
					if (result == 200) {
						byte responseByte[] = EntityUtils
								.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body still counts as a failure, reported with the
						// code HttpProtocol derives from the response.
						if (responseByte.length == 0) {
							result = HttpProtocol
									.getResponseErrorCode(httpResponse);
							onFailed(result);
						} else {
							// This String constructor decodes with the platform default charset.
							String body = new String(responseByte, 0,
									responseByte.length);
							onSuccess(body);
						}
					} else {
						onFailed(result);
					}
				} catch (ClientProtocolException e) {
					onFailed(1003);
				} catch (IOException e) {
					onFailed(1002);
				}
			}
		};
		thread.start();
	}
}
