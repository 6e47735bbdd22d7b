/*
 * Fetches traffic messages around a point with an HTTP GET on a new background thread. The JSON
 * array reply is turned into a list of TrafficMessage objects through its JSON constructor. The
 * result goes through onSuccess or onFailed. Those post to the looper given at construction, or,
 * when there is none, call the listener directly on the worker thread.
 */
package com.drarazo.protocol.traffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficMessageSyncHandler {

	/**
	 * Locale.CHINA also formats %.6f with a dot, so x 121.5 becomes "121.500000"; t is a long
	 * filled by %d.
	 */
	static final String URI = "/traffic/messages?uid=%s&x=%.6f&y=%.6f&t=%d&axis=%d&scale=%d&v=%s";

	protected TrafficMessageSyncListener _listener;
	protected Handler _handler = null;

	/**
	 * Without a looper, onSuccess and onFailed call the listener with no null check, so a non-null
	 * listener is required here.
	 */
	public TrafficMessageSyncHandler(TrafficMessageSyncListener listener) {
		this._listener = listener;
	}

	public TrafficMessageSyncHandler(TrafficMessageSyncListener listener, Looper looper) {
		this._listener = listener;
		// Results are posted to the given looper. what 0 carries the list in obj; what 1 carries
		// the error code in arg1.
		this._handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null) {
						_listener.syncTrafficMessageSuccess((List<TrafficMessage>)msg.obj);
					}
					break;
				case 1:
					if (_listener != null) {
						_listener.syncTrafficMessageFailed(msg.arg1);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	public void onSuccess(List<TrafficMessage> messages) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = messages;
			_handler.sendMessage(msg);
		} else {
			this._listener.syncTrafficMessageSuccess(messages);
		}
	}

	public void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else {
			this._listener.syncTrafficMessageFailed(errorcode);
		}
	}

	/**
	 * Returns immediately; no connection or read timeout is set on this client.
	 */
	public void sync(final String uid, final double x, final double y, final long t, final int axis, final int scale) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(
						Locale.CHINA, 
						HttpProtocol.RadioHost + URI,
						uid, x, y, t, axis, scale, HttpProtocol.Version);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int sc = httpResponse.getStatusLine().getStatusCode();
					
					// A non-200 status is passed on as the error code, and an empty 200 body takes
					// its code from HttpProtocol.getResponseErrorCode.
					if (sc != HttpStatus.SC_OK) {
						onFailed(sc);
					} else {
						byte[] resultByte = EntityUtils.toByteArray(httpResponse.getEntity());
						if (resultByte.length<=0) {
							int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(errorCode);
						}else {
							String result = new String(resultByte, 0, resultByte.length);
							// The body has to be a JSON array; a JSON object or other text throws
							// here and ends as 1003.
							JSONArray jsonArr = new JSONArray(result);
							List<TrafficMessage> messages = new LinkedList<TrafficMessage>();
							
							int len = jsonArr.length();
							for (int i = 0; i < len; i++) {
								// Elements that are not objects are skipped, so [{...}, 5, {...}]
								// yields two messages. [] yields an empty list that is still
								// reported as success.
								JSONObject jsonTraffic = jsonArr.optJSONObject(i);
								if (jsonTraffic != null) {
									TrafficMessage traffic = new TrafficMessage(jsonTraffic);
									messages.add(traffic);
								}
							}
							
							onSuccess(messages);

						}
					}
				} catch (ClientProtocolException e) {
					onFailed(1003);
				} catch (IOException | JSONException e) {
					onFailed(1003);
				}
			}
		};
		thread.start();
	}
}
