/*
 * Fetches review support data for one program id and hands the raw response text to a
 * CommonGeneralListener. Each GetReviewsInfo call starts its own thread, which builds the URL,
 * sends a POST and reports through onSuccess or onFailed. Those two methods either post a message
 * to the Handler made from the caller's Looper (what 0 carries the text, what 1 carries the code
 * in arg1) or call the listener directly on the worker thread when no Looper was given. Failure
 * codes are the HTTP status when it is not 200, HttpProtocol.getResponseErrorCode for an empty 200
 * body, 1003 for a protocol exception and 1002 for other I/O errors.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetReviewsInfoHandler {
	/**
	 * The %s is filled with the pid and the result is appended to HttpProtocol.RadioHost, so pid
	 * "42" gives RadioHost + "/great/commons_great/supports?pid=42".
	 */
	static final String URI = "/great/commons_great/supports?pid=%s";

	protected CommonGeneralListener<String> _listener;
	
	/**
	 * Stays null unless the Looper constructor is used, and that null is what makes onSuccess and
	 * onFailed call the listener on the worker thread.
	 */
	protected Handler _handler = null;

	public GetReviewsInfoHandler(CommonGeneralListener<String> listener) {
		_listener = listener;
	}
	
	public GetReviewsInfoHandler(CommonGeneralListener<String> listener,Looper looper) {
		_listener = listener;
		// Runs on the given Looper's thread, and the what values 0 and 1 here must match the ones
		// set in onSuccess and onFailed.
		_handler = new Handler(looper,new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					if(_listener != null){
						// The listener always gets code 0 and an empty message on success; only
						// the body text varies.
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
	
	public void GetReviewsInfo(String pid) {
		final String mPid = pid;
		Thread thread = new Thread() {
			@Override
			public void run() {

				// The pid is substituted as is, with no URL encoding.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI,mPid);
				HttpPost httpPost = new HttpPost(uri);
				httpPost.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8");
				
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
	
					int resultCode = httpResponse.getStatusLine().getStatusCode();
					if (resultCode != HttpStatus.SC_OK) {
						onFailed(resultCode);
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 status with an empty body still counts as a failure, and its code
						// is read from the response through HttpProtocol.getResponseErrorCode.
						if (responseByte.length == 0) {
							resultCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(resultCode);
						} else {
							// The String constructor without a charset decodes the bytes with the
							// platform default charset.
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
