/*
 * Fetches highway traffic messages with an HTTP GET on a background thread. It hands the raw
 * response body to a CommonGeneralListener as a string and does no parsing. Results go through
 * onSuccess or onFailed, which post to the given looper or call the listener directly on the
 * worker thread when there is none.
 */
package com.drarazo.protocol.traffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TrifficHighWayPublicSyncHandler {

	static final String URI = "/traffic/highwaymessage/search";

	protected CommonGeneralListener<String> _listener;
	protected Handler _handler = null;

	public TrifficHighWayPublicSyncHandler(CommonGeneralListener<String> listener) {
		this._listener = listener;
	}

	/**
	 * On the looper path, success passes msg.arg2 as the first argument. onSuccess never sets
	 * arg2, so it is 0, the same as the direct path. The message text argument is always an empty
	 * string.
	 */
	public TrifficHighWayPublicSyncHandler(CommonGeneralListener<String> listener, Looper looper) {
		this._listener = listener;
		this._handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null) {
						_listener.onSuccess(msg.arg2, "", (String)msg.obj);
					}
					break;
				case 1:
					if (_listener != null) {
						_listener.onFailed(msg.arg1, "");
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Called from the worker thread. It posts with what 0, or calls the listener directly, passing
	 * 0 and an empty string.
	 */
	protected void onSuccess(String flowerResult) {
		if(this._handler!=null){
			Message msg = new Message();
			msg.what=0;
			msg.obj=flowerResult;
			this._handler.sendMessage(msg);
		}else{
			if (this._listener!=null){
				this._listener.onSuccess(0, "", flowerResult);
			}
		}
	
	}

	protected void onFailed(int errorcode) {
		if(this._handler!=null){
			Message msg = new Message();
			msg.what=1;
			msg.arg1=errorcode;
			this._handler.sendMessage(msg);
		}else{
			if(this._listener!=null){
				this._listener.onFailed(errorcode, "");
			}
		}
	}

	public void syncGetHighWayInfo() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The format string has no specifiers and no arguments, so this yields the host
				// plus path unchanged.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int sc = httpResponse.getStatusLine().getStatusCode();

					// A non-200 status is reported as the error code, and an empty 200 body takes
					// its code from HttpProtocol.getResponseErrorCode.
					if (sc != HttpStatus.SC_OK) {
						onFailed(sc);
					} else {
						byte[] resultByte = EntityUtils.toByteArray(httpResponse.getEntity());
						if (resultByte.length <= 0) {
							int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(errorCode);
						} else {
							// The body is decoded with the platform default charset and delivered
							// as is.
							String result = new String(resultByte, 0, resultByte.length);
							onSuccess(result);
						}
					}
				} catch (ClientProtocolException e) {
					onFailed(-1);
					Log.e("syncAction", e.getMessage());
				} catch (IOException e) {
					onFailed(-1);
					Log.e("syncAction", String.valueOf(e.getMessage()));
				} catch (Exception e) {
					onFailed(-1);
					Log.e("syncAction", String.valueOf(e.getMessage()));
				}
			}
		};
		thread.start();
	}
}
