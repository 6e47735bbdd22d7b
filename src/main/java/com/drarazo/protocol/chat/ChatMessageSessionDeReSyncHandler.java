/*
 * Marks a private chat session as read, or removes it, on the server from a background thread.
 * setSessionReadOrDel picks one of two GET endpoints by its type argument and sends it with the
 * client from HttpProtocol. It passes the raw response text or an error code to a
 * CommonGeneralListener. Results go through _handler when a Looper was given; otherwise they reach
 * the listener on the worker thread.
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

public class ChatMessageSessionDeReSyncHandler {

	static final String URIREAD = "/newchat/persional/markChatMessage?roomId=%s&fromId=%s&receiverId=%s";
	/**
	 * Pass as type to setSessionReadOrDel to call the markChatMessage endpoint.
	 */
	public static final int URIREADTYPE = 145;// 修改已读状态
	static final String URIDELE = "/newchat/persional/removeChatSession?roomId=%s&fromId=%s&receiverId=%s";
	/**
	 * Pass as type to setSessionReadOrDel to call the removeChatSession endpoint.
	 */
	public static final int URIDELETYPE = 146;// 删除会话
	protected Handler _handler = null;
	protected CommonGeneralListener<String> _listener;

	public ChatMessageSessionDeReSyncHandler( CommonGeneralListener<String> result ){
		_listener = result;
	}
	
	public ChatMessageSessionDeReSyncHandler( CommonGeneralListener<String> result, Looper looper ) {
		_listener = result;
		_handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(_listener != null ){
						_listener.onSuccess(0,"",(String) msg.obj);
					}
					break;
				case 1:
					if(_listener != null ){
						_listener.onFailed(msg.arg1,"");
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	protected void onSuccess(String  ad) {
		if(_handler != null ){
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ad;
			_handler.sendMessage(msg);
		} else {
			if(_listener != null ){
				_listener.onSuccess(0,"",ad);
			}
		}
	}
	
	protected void onFailed(int errorcode) {
		if(_handler != null ){
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		} else {
			if(_listener != null ){
				_listener.onFailed(errorcode,"");
			}
		}
	}
	
	public void setSessionReadOrDel(final String roomId, final String uid, final String reuid , final int type) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Both templates take roomId, fromId and receiverId in the same order, so the same
				// three arguments fill either one.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URIREAD, roomId,uid, reuid);
				if(type == URIDELETYPE){
					uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URIDELE, roomId,uid, reuid);
				}else if(type == URIREADTYPE){
					uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URIREAD, roomId,uid, reuid);
				}else{
					// Any type other than 145 or 146 returns with no request and no callback, so
					// the listener is never told.
					return;
				}
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept","application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				DefaultHttpClient httpClient;
				try {
					httpClient = HttpProtocol.getDefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if(status != HttpStatus.SC_OK){
						onFailed(status);
					}else{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body is a failure whose code comes from
						// HttpProtocol.getResponseErrorCode. A non-empty body is returned without
						// JSON parsing, decoded with the platform default charset.
						if(responseByte.length == 0){
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error);
						}else{
							String str = new String(responseByte, 0, responseByte.length);
							onSuccess(str);
						}
					}
				} catch (ClientProtocolException e) {
					// Only these two exception types are caught: protocol errors give 1003 and
					// other I/O errors give 1002.
					onFailed(1003);
				} catch (IOException e) {
					onFailed(1002);
				}
			}
		};
		thread.start();
	}
}
