/*
 * Changes one user field on the server with an HTTP PUT, run on a new background thread. The uid,
 * the numeric field type and the URL-encoded value all travel in the query string. Every result
 * reaches UserUpdateListener with the field type echoed back, so one listener can tell which
 * update finished. With the Looper constructor, results are posted as Messages: what 0 has the
 * type in arg2, and what 1 has the code in arg1 and the type in arg2. Otherwise the listener is
 * called on the worker thread.
 */
package com.drarazo.protocol.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserUpdateHandler {
	static final String URL = "/user/information?uid=%s&type=%d&value=%s";
	protected UserUpdateListener _listener;
	protected Handler _handler = null;
	
	public final static int USER_SEX_UN_KNOEW = 0;
	public final static int USER_SEX_MALE = 1;
	public final static int USER_SEX_FMALE = 2;
	
	/**
	 * Field codes are passed to update as type and substituted through %d, e.g. USER_NAME produces
	 * type=2 in the URL.
	 */
	public final static int USER_PHONE = 1;
	public final static int USER_NAME = 2;
	public final static int USER_LABEL = 3;
	public final static int USER_STATUS = 4;
	public final static int USER_CAR = 5;
	public final static int USER_EMAIL = 6;
	public final static int USER_GENDER = 7;
	
	public UserUpdateHandler(UserUpdateListener listener) {
		this._listener = listener;
	}
	public UserUpdateHandler(UserUpdateListener listener, Looper looper) {
		this._listener = listener;
		this._handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null) {
						_listener.updateUserSuccess(msg.arg2);
					}
					break;
					
				case 1:
					if (_listener != null) {
						_listener.updateUserFailed(msg.arg1, msg.arg2);
					}
					break;
					
				default:
					break;
				}
				return true;
			}
		});
	}
	
	public void onSuccess(int type) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg2 = type;
			this._handler.sendMessage(msg);
		}
		else {
			this._listener.updateUserSuccess(type);
		}
	}

	public void onFailed(int errorcode, int type) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			msg.arg2 = type;
			this._handler.sendMessage(msg);
		}
		else {
			this._listener.updateUserFailed(errorcode, type);
		}
	}
	
	public void update(final String uid, final int type, final String value) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// If encoding throws, the raw value is sent instead. URLEncoder turns a space into
				// "+", so "a b" becomes "a+b".
				String encoded = value;
				try {
					encoded = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String uri = String.format(Locale.CHINA, HttpProtocol.AuthHost + UserUpdateHandler.URL, uid, type, encoded);
				HttpPut httpPut = new HttpPut(uri);
				httpPut.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					// Each call builds its own client rather than using HttpProtocol's shared one.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPut);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any non-200 status is reported as the error code, together with the type.
					if (status != 200) {
						onFailed(status, type);
					}
					else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						String responseText = new String(responseByte, 0, responseByte.length);
						// The body must be an integer, and 0 means success. A non-numeric body
						// is reported as a protocol error by the catches below.
						int result = Integer.parseInt(responseText.trim());
						// For a nonzero result, the reported code comes from HttpProtocol's
						// reading of the response, not from the number in the body.
						if (result == 0) {
							onSuccess(type);
						}
						else {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error, type);
						}
					}
				} catch (ClientProtocolException | NumberFormatException e) {
					// An empty 200 body also lands here, because parsing "" throws
					// NumberFormatException, so it reports 1003.
					onFailed(1003, type);
				} catch (IOException e) {
					// Network and stream errors report 1002, along with the field type.
					onFailed(1002, type);
				}
			}
		};
		
		thread.start();
	}
}
