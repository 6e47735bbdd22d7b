/*
 * Fetches the radio info from RadioHost + "/program/radioinfo" with a GET and hands the raw
 * response text to a CommonGeneralListener. getProgramAddress starts a new thread for each call,
 * and that thread sends the request and reports through onSuccess or onFailed. Those methods post
 * to the Handler built from the caller's Looper (what 0 carries the text, what 1 carries the code
 * in arg1), or call the listener directly on the worker thread when the one-argument constructor
 * was used. Failure codes are a non-200 status, HttpProtocol.getResponseErrorCode for an empty 200
 * body, 1003 for a protocol exception and 1002 for other I/O errors, and both exceptions are
 * logged first.
 */
package com.drarazo.fm.protocol.program;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ProgramAddressSyncHandler {
	static final String URI = "/program/radioinfo";

	protected CommonGeneralListener<String> _listener;
	
	/**
	 * Set only by the Looper constructor, and its being null selects direct listener calls on the
	 * worker thread.
	 */
	protected Handler _handler = null;

	public ProgramAddressSyncHandler(CommonGeneralListener<String> listener) {
		_listener = listener;
	}
	
	public ProgramAddressSyncHandler(CommonGeneralListener<String> listener,Looper looper) {
		_listener = listener;
		// Dispatches on the Looper's thread, and the what values must match those set in onSuccess
		// and onFailed.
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
	
	public void getProgramAddress() {
		Thread thread = new Thread() {
			@Override
			public void run() {

				// String.format gets no arguments here, so the joined text passes through
				// unchanged as long as it holds no % sequences.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI);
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
						// An empty 200 body is reported as a failure, with the code taken from the
						// response by HttpProtocol.getResponseErrorCode.
						if (responseByte.length == 0) {
							resultCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(resultCode);
						} else {
							// Decodes the body with the platform default charset, because no
							// charset is passed.
							String str = new String(responseByte, 0, responseByte.length);
							onSuccess(str);
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("EnvelopeInfoItem", e.getMessage());
					onFailed(1003);
				} catch (IOException e) {
					// String.valueOf turns a null exception message into the text "null".
					Log.e("EnvelopeInfoItem", String.valueOf(e.getMessage()));
					onFailed(1002);
				}
			}
		};
		thread.start();
	}
}
