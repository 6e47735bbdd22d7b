/*
 * Loads activities over HTTP on a new thread, either one activity by id or a page of activities
 * positioned by a sort value, and reports through ActionSyncListener. Each response is parsed into
 * Action objects and delivered as a list. With a Looper, results are posted through a Handler:
 * what 0 carries the list in obj, what 1 carries the error code in arg1, and arg2 always carries
 * orient. Without a Looper, the listener runs on the worker thread. Error codes follow the same
 * scheme as the order handler: HTTP status, an HttpProtocol code for an empty body, or 1003, 1002
 * or 1006 for protocol, I/O or JSON exceptions.
 */
package com.drarazo.fm.protocol.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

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

public class ActionSyncHandler {

	/**
	 * 活动优惠同步
	 */

	protected Handler _handler = null;
	protected ActionSyncListener _listener;

	public ActionSyncHandler(ActionSyncListener listener) {
		_listener = listener;
	}

	/**
	 * orient travels in arg2 for both message kinds, so the listener can tell which paging
	 * direction the result belongs to.
	 */
	public ActionSyncHandler(ActionSyncListener listener, Looper looper) {
		_listener = listener;
		_handler = new Handler(looper, new Handler.Callback() {
			@Override
			@SuppressWarnings("unchecked")
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null)
						_listener.syncActionSuccess(msg.arg2, (List<Action>) msg.obj);
					break;
				case 1:
					if (_listener != null)
						_listener.syncActionFailed(msg.arg2, msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Uses the Handler when one exists, otherwise calls the listener directly on the current
	 * thread.
	 */
	protected void onSuccess(int orient, List<Action> actions) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = actions;
			msg.arg2 = orient;
			_handler.sendMessage(msg);
		} else if (_listener != null)
			_listener.syncActionSuccess(orient, actions);
	}

	protected void onFailed(int orient, int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			msg.arg2 = orient;
			_handler.sendMessage(msg);
		} else if (_listener != null)
			_listener.syncActionFailed(orient, errorcode);
	}

	final static String URI_S = "/action/%s";// 请求单个活动

	/**
	 * Returns at once; the fetched activity arrives later as a one-element list through the
	 * listener.
	 */
	public void syncActionSingle(final String actid) {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI_S, actid);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");

				// A single-activity request has no paging direction, so its results and errors
				// always report orient 0.
				int orient = 0;

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != 200) {
						onFailed(orient, status);
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// An empty 200 body is treated as a failure, with the code read from the
						// response headers by HttpProtocol.
						if (responseByte.length == 0) {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(orient, error);
						} else {
							String str = new String(responseByte, 0, responseByte.length);
							// 复制网络请求得到的数据到用户空间
							List<Action> actions = new LinkedList<Action>();
							// The single endpoint returns one JSON object, not an array, and it is
							// wrapped in a list so both requests share one listener callback.
							JSONObject jsonAction = new JSONObject(str);
							Action action = new Action(jsonAction);
							actions.add(action);
							onSuccess(orient, actions);
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("syncAction", e.getMessage());
					onFailed(orient, 1003);
				} catch (IOException e) {
					Log.e("syncAction", String.valueOf(e.getMessage()));
					onFailed(orient, 1002);
				} catch (JSONException e) {
					Log.e("syncAction", e.getMessage());
					onFailed(orient, 1006);
				}
			}
		};
		thread.start();
	}

	/**
	 * %f prints sort with six decimals and a '.' separator under Locale.CHINA: sort 12.5, orient 1
	 * and max 20 give "sort=12.500000&orient=1&max=20".
	 */
	final static String URI = "/action/actions?sort=%f&orient=%d&max=%d";

	/**
	 * orient and max are passed to the server unchanged, and orient is echoed back with the result
	 * or error.
	 */
	public void syncAction(final double sort, final int orient, final int max) {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, sort, orient, max);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != 200) {
						onFailed(orient, status);
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						if (responseByte.length != 0) {
							// Decodes with the platform default charset before parsing the body as
							// a JSON array.
							String str = new String(responseByte, 0, responseByte.length);
							JSONArray responseObject = new JSONArray(str);
							List<Action> actions = new LinkedList<Action>();
							int count = responseObject.length();
							for (int i = 0; i < count; i++) {
								JSONObject jsonAction = responseObject.getJSONObject(i);
								Action action = new Action(jsonAction);
								actions.add(action);
							}
							onSuccess(orient, actions);
						} else {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(orient, error);
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("syncAction", e.getMessage());
					onFailed(orient, 1003);
				} catch (IOException e) {
					Log.e("syncAction", String.valueOf(e.getMessage()));
					onFailed(orient, 1002);
				} catch (JSONException e) {
					Log.e("syncAction", e.getMessage());
					onFailed(orient, 1006);
				}
			}
		};
		thread.start();
	}

}
