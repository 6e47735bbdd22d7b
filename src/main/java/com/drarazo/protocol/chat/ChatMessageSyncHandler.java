/*
 * Fetches chat messages over HTTP on a background thread, parses the JSON reply with Gson into a
 * ChatMessageResult and reports it to a ChatMessageSyncListener. sync formats the query, runs the
 * GET and sends each outcome through onSuccess or onFailed. Those either post to the Looper-bound
 * Handler or call the listener on the worker thread. The orient argument rides along in
 * Message.arg2 on both paths, so every callback can be matched to the orient it was requested
 * with.
 */
package com.drarazo.protocol.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChatMessageSyncHandler {
	protected Handler _handler = null;
	protected ChatMessageSyncListener _listener;

	public ChatMessageSyncHandler(ChatMessageSyncListener listener) {
		_listener = listener;
	}

	public ChatMessageSyncHandler(ChatMessageSyncListener listener, Looper looper) {
		_listener = listener;
		_handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // success
					if (_listener != null) {
						_listener.syncChatMessageSuccess(msg.arg2,
								(ChatMessageResult) msg.obj);
					}
					break;
				case 1: // failure
					if (_listener != null) {
						_listener.syncChatMessageFailed(msg.arg2, msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Five slots filled in order, uid and room as text and then t, orient and max as integers: uid
	 * "u", room "r", t 1500, orient 1 and max 20 give uid=u&room=r&t=1500&orient=1&max=20.
	 */
	static final String URI = "/chat/messages/v3?uid=%s&room=%s&t=%d&orient=%d&max=%d";

	/**
	 * One Gson instance per handler, shared by every sync thread it starts.
	 */
	protected Gson gson = new Gson();

	public void onSuccess(int orient, ChatMessageResult messages) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = messages;
			msg.arg2 = orient;
			_handler.sendMessage(msg);
		} else {
			_listener.syncChatMessageSuccess(orient, messages);
		}
	}

	public void onFailed(int orient, int errorcode) {
		if (_handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			msg.arg2 = orient;
			_handler.sendMessage(msg);
		} else {
			_listener.syncChatMessageFailed(orient, errorcode);
		}
	}

	public void sync(final String uid, final String room, final long t,
			final int orient, final int max) {

		Thread thread = new Thread() {
			public void run() {
				String uri = String.format(Locale.CHINA,
						HttpProtocol.RadioHost + URI, uid, room, t, orient, max);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Content-Type",
						"application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();		
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK) {
						onFailed(orient, status);
					} else {
						byte[] responseByte = EntityUtils
								.toByteArray(httpResponse.getEntity());
						if (responseByte.length == 0) {
							int errorcode = HttpProtocol
									.getResponseErrorCode(httpResponse);
							onFailed(orient, errorcode);
						} else {
							String str = new String(responseByte, 0,
									responseByte.length);
							ChatMessageResult mChatMessageResult = gson
									.fromJson(str, ChatMessageResult.class);
							// A reply that parses but has no chatMsgs counts as failure 1003, the
							// same code used for protocol and other errors.
							if (mChatMessageResult != null
									&& mChatMessageResult.getChatMsgs() != null) {
								onSuccess(orient, mChatMessageResult);
							} else {
								onFailed(orient, 1003);
							}
						}
					}
				} catch (ClientProtocolException e) {
					onFailed(orient, 1003);
				} catch (IOException e) {
					onFailed(orient, 1002);
				} catch (Exception e) {
					// Catches anything else thrown during the attempt, including Gson's runtime
					// exception on malformed JSON, and reports it as 1003.
					onFailed(orient, 1003);
				}
			}
		};
		thread.start();
	}

}
