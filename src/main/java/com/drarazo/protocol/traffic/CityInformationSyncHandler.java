/*
 * Fetches the city list with an HTTP GET on a new thread per sync call, parses the JSON array body
 * into CityInformation objects and passes the list to a CommonGeneralListener. With a Looper,
 * onSuccess and onFailed post Messages (what 0 with the list in obj, 1 with the code in arg1) to a
 * Handler, so the listener runs on that looper's thread. Success always reports code 0 and an
 * empty message string; failure reports its code with an empty message.
 */
package com.drarazo.protocol.traffic;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInformationSyncHandler  {

	/**
	 * 城市信息同步 api
	 */
	static final String URI = "/traffic/cities";

	/**
	 * Null with the one-argument constructor; onSuccess and onFailed then call the listener on the
	 * worker thread.
	 */
	protected Handler _handler = null;
	protected CommonGeneralListener<List<CityInformation>> _listener;

	public CityInformationSyncHandler(CommonGeneralListener<List<CityInformation>> listener) {
		this._listener = listener;
	}

	/**
	 * Each sync() that gets a body fills a new list here, which is handed to the listener.
	 */
	protected List<CityInformation> actions = new LinkedList<CityInformation>();

	/**
	 * 构造函数
	 * 
	 * @param listener
	 * @param looper
	 *            异步回调消息Looper
	 */
	public CityInformationSyncHandler(CommonGeneralListener<List<CityInformation>> listener, Looper looper) {
		this._listener = listener;
		this._handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null)
						_listener.onSuccess(0, "", (List<CityInformation>) msg.obj);

					break;

				case 1:
					if (_listener != null)
						_listener.onFailed(msg.arg1, "");
					break;

				default:
					break;
				}

				return true;
			}

		});
	}

	/**
	 * 异步执行成功
	 * 
	 * @param CityInformations
	 */
	protected void onSuccess(final List<CityInformation> CityInformations) {
		if (this._handler != null) {
			Message message = new Message();
			message.what = 0;
			message.obj = CityInformations;
			_handler.sendMessage(message);
		} else if (_listener != null)
			_listener.onSuccess(0, "", CityInformations);

	}

	/**
	 * 异步执行失败
	 * 
	 * @param errorCode
	 */
	protected void onFailed(int errorCode) {
		if (this._handler != null) {
			Message message = new Message();
			message.what = 1;
			message.arg1 = errorCode;
			_handler.sendMessage(message);
		} else if (_listener != null)
			_listener.onFailed(errorCode, "");

	}

	/**
	 * 同步城市信息列表
	 */
	public void sync() {
		Thread thread = new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				// 构造http请求方法、uri
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI
						 );
				HttpGet httpGet = new HttpGet(uri);
				// 方便智能手机处理，要求返回体协议协议为json
				httpGet.setHeader("Accept", "application/json");
				// 构造cotent-type类型、编码
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// 发送请求
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200 is reported as that status code and ends the
					// thread.
					if (status != HttpStatus.SC_OK) {
						onFailed(status);
						return;
					}
					// 获取返回体 string串
					byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
					if (responseByte.length != 0) {
						// No charset is given, so the platform default decodes the body; on
						// Android that default is UTF-8.
						String str = new String(responseByte, 0, responseByte.length);

						// The body must be a JSON array of objects. A bad element raises
						// JSONException (code 1006) and skips onSuccess; the next sync starts a
						// new list.
						JSONArray valarray = new JSONArray(str);
						// Assigning a new list, rather than clearing the old one, leaves any list
						// already delivered to the listener untouched.
						actions = new LinkedList<CityInformation>();
						// Elements keep the array's order; "[]" yields onSuccess with an empty
						// list, not a failure.
						for (int i = 0; i < valarray.length(); ++i) {
							JSONObject responseObject = valarray.getJSONObject(i);
							CityInformation action = new CityInformation(responseObject);
							actions.add(action);
						}

						onSuccess(actions);
					} else {
						// A zero-length body counts as a failure, with the code read from the
						// response by HttpProtocol.getResponseErrorCode.
						int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
						onFailed(errorCode);
					}

				} catch (ClientProtocolException e) {
					// Error codes: 1003 for a protocol error, 1002 for I/O, 1006 for unparsable
					// JSON.
					Log.e("syncCityInformation", e.getMessage());
					onFailed(1003);
				} catch (IOException e) {
					// String.valueOf turns a null exception message into the text "null" for the
					// log call.
					Log.e("syncCityInformation", String.valueOf(e.getMessage()));
					onFailed(1002);
				} catch (JSONException e) {
					Log.e("syncCityInformation", e.getMessage());
					onFailed(1006);
				}

			}
		};

		thread.start();
	}
}
