/*
 * Fetches a user's activity orders over HTTP on a new thread, parses the JSON array into
 * OrderInformation objects and reports the result to a CommonGeneralListener. With a Looper,
 * results are posted through a Handler, so the listener runs on that looper's thread; without one,
 * the listener is called directly on the worker thread. Message what 0 carries the list in obj,
 * and what 1 carries the error code in arg1. Errors are the HTTP status when it is not 200, a code
 * from HttpProtocol for an empty body, or 1003, 1002 or 1006 for protocol, I/O or JSON exceptions.
 */
package com.drarazo.fm.protocol.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionOrderSyncHandler {

	/**
	 * 活动报名同步
	 */

	protected Handler _handler = null;
	protected CommonGeneralListener<List<OrderInformation>> _listener;

	public ActionOrderSyncHandler(CommonGeneralListener<List<OrderInformation>> listener) {
		_listener = listener;
	}

	/**
	 * The callback casts msg.obj back to the list that onSuccess stored in it; the listener always
	 * receives code 0 and an empty message string on success.
	 */
	public ActionOrderSyncHandler(CommonGeneralListener<List<OrderInformation>> listener, Looper looper) {
		_listener = listener;
		_handler = new Handler(looper, new Handler.Callback() {
			@Override
			@SuppressWarnings("unchecked")
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null)
						_listener.onSuccess(0, "", (List<OrderInformation>) msg.obj);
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

	/**
	 * Routes through the Handler when one exists, otherwise calls the listener on the calling
	 * thread.
	 */
	protected void onSuccess(List<OrderInformation> OrderInformations) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = OrderInformations;
			_handler.sendMessage(msg);
		} else if (_listener != null)
			_listener.onSuccess(0, "", OrderInformations);
	}

	protected void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else if (_listener != null)
			_listener.onFailed(errorcode, "");
	}

	/**
	 * Placeholders are uid, the long t, orient and max, filled in that order by String.format in
	 * getOrders.
	 */
	final static String URI = "/action/orders?uid=%s&t=%d&orient=%d&max=%d";

	/**
	 * Returns at once; the result arrives later through onSuccess or onFailed from the started
	 * thread.
	 */
	public void getOrders(final String uid, final long t, final int orient, final int max) {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, uid, t, orient, max);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != 200) {
						onFailed(status);
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 response with an empty body counts as a failure, with the code
						// taken from the response by HttpProtocol.getResponseErrorCode.
						if (responseByte.length != 0) {
							// Decodes the bytes with the platform default charset.
							String str = new String(responseByte, 0, responseByte.length);
							JSONArray responseObject = new JSONArray(str);
							List<OrderInformation> actions = new LinkedList<OrderInformation>();
							int count = responseObject.length();
							for (int i = 0; i < count; i++) {
								JSONObject jsonAction = responseObject.getJSONObject(i);
								OrderInformation action = new OrderInformation(jsonAction);
								actions.add(action);
							}
							onSuccess(actions);
						} else {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error);
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("syncOrderInformation", e.getMessage());
					onFailed(1003);
				} catch (IOException e) {
					// String.valueOf turns a null exception message into the text "null".
					Log.e("syncOrderInformation", String.valueOf(e.getMessage()));
					onFailed(1002);
				} catch (JSONException e) {
					Log.e("syncOrderInformation", e.getMessage());
					onFailed(1006);
				}
			}
		};
		thread.start();
	}

}
