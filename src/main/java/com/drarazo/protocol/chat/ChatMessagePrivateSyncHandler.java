/*
 * Fetches a page of private chat messages on a background thread and hands the raw response text
 * to a CommonGeneralListener. getPrivateChatMessageList formats the query URL, issues a GET with
 * DefaultHttpClient and routes the result through onSuccess or onFailed. Those two methods post to
 * _handler when a Looper was supplied; otherwise they call the listener on the worker thread.
 */
package com.drarazo.protocol.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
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

public class ChatMessagePrivateSyncHandler {
	
	/**
	 * t is formatted with %d from a long, and orient and maxResults from ints. The string fields
	 * are inserted without URL encoding.
	 */
	static final String URI 
		= "/newchat/persional/chatMessageList?fromId=%s&roomId=%s&t=%d&orient=%d&maxResults=%d&receiverId=%s";
	
	protected Handler _handler = null;
	protected Gson gson = new Gson();
	protected CommonGeneralListener<String> _listener;

	public ChatMessagePrivateSyncHandler( CommonGeneralListener<String> result ){
		_listener = result;
	}
	
	public ChatMessagePrivateSyncHandler( CommonGeneralListener<String> result, Looper looper ) {
		_listener = result;
		_handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(_listener != null ){
						// Success always reports code 0 and an empty message, with the response
						// body as the data.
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
	
	public void getPrivateChatMessageList(final String uid, final String room, final long t, final int orient,
			final int max,final String toid) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, uid, room, t, orient, max,toid);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any non-200 status is passed on unchanged; for example, 500 becomes
					// onFailed(500).
					if(status != HttpStatus.SC_OK){
						onFailed(status);
					}else{
						 byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						 // A 200 reply with an empty body is treated as a failure, with the code
						 // taken from the response by HttpProtocol.getResponseErrorCode.
						 if(responseByte.length == 0){
							 int error = HttpProtocol.getResponseErrorCode(httpResponse);
							 onFailed(error);
						 }else{
							 // Decodes with the platform default charset. The body is returned
							 // unparsed, so the caller does its own JSON handling.
							 String str = new String(responseByte, 0, responseByte.length);
							 onSuccess(str);
						 }
					}
					
				} catch (ClientProtocolException e) {
					// Protocol errors and unexpected exceptions share code 1003, while other I/O
					// errors give 1002. ClientProtocolException is caught first because it is an
					// IOException subclass.
					onFailed(1003);
				} catch (IOException e) {
					onFailed(1002);
				} catch (Exception e) {
					onFailed(1003);
				} 

			}

		};
		thread.start();
	}
}
