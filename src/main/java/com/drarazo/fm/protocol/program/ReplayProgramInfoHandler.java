/*
 * Fetches replay program info for a given day and hands the raw response text to a
 * CommonGeneralListener. GetReplayInfo starts a new thread for each call, and that thread builds
 * the URL, sends a GET and reports through onSuccess or onFailed. Those methods post to the
 * Handler made from the caller's Looper (what 0 carries the text, what 1 carries the code in
 * arg1), or call the listener directly on the worker thread when no Looper was given. Failure
 * codes are a non-200 status, HttpProtocol.getResponseErrorCode for an empty 200 body, 1003 for a
 * protocol exception and 1002 for other I/O errors.
 */
package com.drarazo.fm.protocol.program;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ReplayProgramInfoHandler {
	/**
	 * The %s takes the day number, so day 3 gives RadioHost + "/programs/any_radio/review?day=3"
	 * and day -1 gives "day=-1".
	 */
	static final String URI = "/programs/any_radio/review?day=%s";

	protected CommonGeneralListener<String> _listener;
	
	/**
	 * Null unless the Looper constructor is used, which makes onSuccess and onFailed call the
	 * listener on the worker thread.
	 */
	protected Handler _handler = null;

	public ReplayProgramInfoHandler(CommonGeneralListener<String> listener) {
		_listener = listener;
	}
	
	public ReplayProgramInfoHandler(CommonGeneralListener<String> listener,Looper looper) {
		_listener = listener;
		// Handles the messages on the Looper's thread, and its what values must match those set in
		// onSuccess and onFailed.
		_handler = new Handler(looper,new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if(_listener != null){
						_listener.onSuccess(0, "", (String)msg.obj);
					}
					break;
				case 1:
					if(_listener != null){
						_listener.onFailed(msg.arg1, "");
					}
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
		} else {
			if(_listener != null) _listener.onSuccess(0, "", flowerResult);
		}
	}

	protected void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else {
			if(_listener != null) _listener.onFailed(errorcode, "");
		}
	}
	
	public void GetReplayInfo(int day) {
		final int mDay = day;
		Thread thread = new Thread() {
			@Override
			public void run() {

				// The int goes through %s as its plain decimal text, so the Locale.CHINA argument
				// does not change the digits.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI , mDay);
				HttpGet httpPost = new HttpGet(uri);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8");
				
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
	
					int resultCode = httpResponse.getStatusLine().getStatusCode();
					if (resultCode != HttpStatus.SC_OK) {
						onFailed(resultCode);
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// An empty 200 body counts as a failure, and its code comes from
						// HttpProtocol.getResponseErrorCode.
						if (responseByte.length == 0) {
							resultCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(resultCode);
						} else {
							// Decoded with the platform default charset, because no charset is
							// given.
							String str = new String(responseByte, 0, responseByte.length);
							onSuccess(str);
						}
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
