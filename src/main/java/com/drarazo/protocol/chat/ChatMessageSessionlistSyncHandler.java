/*
 * Fetches a chat session list over HTTP on a fresh background thread and reports the raw response
 * text to a CommonGeneralListener. getSessionList builds the URL, runs the GET and sends every
 * outcome through onSuccess or onFailed. Those two either post a Message to the Handler built from
 * the given Looper, so the listener runs on that looper's thread, or, when there is no Looper,
 * call the listener directly on the worker thread. Message.what is 0 for success with the text in
 * obj, and 1 for failure with the code in arg1.
 */
package com.drarazo.protocol.chat;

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
import org.apache.http.util.EntityUtils;

public class ChatMessageSessionlistSyncHandler {
	protected CommonGeneralListener<String> _listener;
	protected Handler _handler = null;

	public ChatMessageSessionlistSyncHandler(
			CommonGeneralListener<String> listener) {
		_listener = listener;
	}

	public ChatMessageSessionlistSyncHandler(
			CommonGeneralListener<String> listener, Looper looper) {
		_listener = listener;
		// Only this constructor creates _handler; a null _handler is what makes onSuccess and
		// onFailed call the listener inline.
		_handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // success
					if (_listener != null) {
						// The listener always gets a fixed code 0 and an empty message; the
						// payload is the unparsed body string.
						_listener.onSuccess(0, "", (String) msg.obj);
					}

					break;
				case 1: // failure
					if (_listener != null) {
						_listener.onFailed(msg.arg1, "");
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * String.format fills the slots in order: roomId "r1" and uid "u2" give roomId=r1&fromId=u2,
	 * appended after HttpProtocol.RadioHost.
	 */
	static final String URI = "/newchat/persional/chatSessionList?roomId=%s&fromId=%s";

	protected void onSuccess(String result) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			_handler.sendMessage(msg);
		} else {
			if (_listener != null) {
				_listener.onSuccess(0, "", result);
			}
		}
	}

	protected void onFailed(int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else {
			if (_listener != null) {
				_listener.onFailed(errorcode, "");
			}
		}
	}

	public void getSessionList(final String roomId, final String uid) {
		// Each call starts its own thread, so overlapping calls report independently and in no
		// fixed order.
		Thread thread = new Thread() {
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost
						+ URI, roomId, uid);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type",
						"application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = HttpProtocol
							.getDefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any non-200 status is passed on as the error code itself, so a 404 becomes
					// onFailed(404).
					if (status != HttpStatus.SC_OK) {
						onFailed(status);
					} else {
						byte[] responseByte = EntityUtils
								.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body still counts as a failure; its code comes from
						// HttpProtocol.getResponseErrorCode rather than from the status.
						if (responseByte.length == 0) {
							int error = HttpProtocol
									.getResponseErrorCode(httpResponse);
							onFailed(error);
						} else {
							String str = new String(responseByte, 0,
									responseByte.length);
							onSuccess(str);
						}
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException extends IOException, so catching it first is what
					// keeps code 1003 apart from the 1002 used for other I/O errors.
					onFailed(1003);
				} catch (IOException e) {
					onFailed(1002);
				}
			}
		};
		thread.start();
	}

}
