/*
 * Fetches a user's information by uid with an HTTP GET on a new background thread. It hands either
 * a parsed UserInformation or an int error code to a UserInformationListener. With the Looper
 * constructor, results are posted as Messages and delivered on that looper's thread: what 0
 * carries the info in obj, and what 1 carries the code in arg1. Otherwise the listener runs
 * directly on the worker thread. getUserInfo returns at once, and each call starts its own thread.
 */
package com.drarazo.protocol.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInformationHandler {
	static final String URI = "/user/information?uid=%s";
	protected UserInformationListener _listener;
	protected Handler _handler = null;
	
	/**
	 * With no handler, onSuccess and onFailed call the listener straight from the worker thread.
	 */
	public UserInformationHandler(UserInformationListener listener) {
		this._listener = listener;
	}
	public UserInformationHandler(UserInformationListener listener, Looper looper) {
		this._listener = listener;
		// The callback reads _listener when the message is delivered, not when it is posted. It
		// returns true to mark every message as handled.
		this._handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null) {
						UserInformation info = (UserInformation)msg.obj;
						_listener.getUserInfoSuccess(info);
					}
					break;
					
				case 1:
					if (_listener != null) {
						_listener.getUserInfoFailed(msg.arg1);
					}
					break;
					
				default:
					break;
				}
				return true;
			}
		});
	}
	
	public void onSuccess(UserInformation info) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = info;
			this._handler.sendMessage(msg);
		}
		else {
			this._listener.getUserInfoSuccess(info);
		}
	}

	public void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			this._handler.sendMessage(msg);
		}
		else {
			this._listener.getUserInfoFailed(errorcode);
		}
	}
	
	public void getUserInfo(final String uid) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The uid replaces %s as given, after the host prefix from HttpProtocol.AuthHost.
				String uri = String.format(Locale.CHINA,
						HttpProtocol.AuthHost + UserInformationHandler.URI, uid);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				// Transport failures map to fixed codes. ClientProtocolException gives 1003, other
				// I/O errors give 1002, and a body that is not valid JSON gives 1006.
				try {
					DefaultHttpClient httpClient = HttpProtocol.getDefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any non-200 status is reported as the error code itself, e.g. a 404 reaches
					// getUserInfoFailed(404).
					if (status != 200) {
						onFailed(status);
					}
					else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body counts as failure, using the code that
						// HttpProtocol derives from the response.
						if (responseByte.length == 0) {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error);
						}
						else {
							String responseText = new String(responseByte, 0, responseByte.length);
							JSONObject responseObject = new JSONObject(responseText);
							// Missing keys inside valid JSON do not fail here, because the
							// UserInformation constructor only logs them.
							UserInformation info = new UserInformation(responseObject);
							onSuccess(info);
						}
					}
				} catch (ClientProtocolException e) {
					onFailed(1003);
				} catch (IOException e) {
					onFailed(1002);
				} catch (JSONException e) {
					onFailed(1006);
				}
			}
		};
		
		thread.start();
	}
}
