/*
 * Sends a user's feedback text to the platform as an HTTP POST on a new background thread and
 * reports the outcome to an IAdviceView. With a Looper, results travel as Messages to a Handler on
 * that Looper's thread, where the callback dispatches them; without one, the view is called
 * directly from the worker thread. A 200 reply passes its body text to adviceSuccess, while other
 * statuses, protocol errors and I/O errors all end in adviceFailed with an int code.
 */
package com.drarazo.pta.Protocol.Platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdviceHandler {
	/**
	 * Filled by String.format: the first %s takes the uid exactly as given, the second the
	 * URL-encoded content.
	 */
	static final String ADVICE_URI	= "/platform/advice?uid=%s&content=%s";
	
	protected IAdviceView _view;
	/**
	 * Message.what codes read only by this class's own callback below.
	 */
	static final int SUCCESS = 0;
	static final int FAILED  = 1;
	
	/**
	 * Stays null when the one-argument constructor is used, which makes advice() call the view on
	 * the worker thread.
	 */
	Handler handler = null;
	public AdviceHandler(IAdviceView view){
		this._view	= view;
	}
	
	public AdviceHandler(IAdviceView view, Looper loop){
		this._view	= view;
		handler = new Handler(loop,  new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if(_view != null){
						_view.adviceSuccess((String) msg.obj);
					}
					break;
					
				case FAILED:
					if(_view != null){
						_view.adviceFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Returns at once; each call starts its own thread and POST, so overlapping calls may report
	 * back in any order.
	 */
	public void advice(final String uid, final String content){
		Thread thread = new Thread(){
			@Override
			public void run() {
				String txt	= content;
				try {
					// For example "a b&c" becomes "a+b%26c". If encoding throws, the unencoded
					// content is used.
					txt = URLEncoder.encode(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String path	= String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST + ADVICE_URI, uid, txt);
				HttpPost	post	= new HttpPost(path);
				try {
					DefaultHttpClient client	= new DefaultHttpClient();
					HttpResponse response		= client.execute(post);
					int statuscode = response.getStatusLine().getStatusCode();
					// Any status other than exactly 200, including other 2xx codes, is reported as
					// a failure carrying that status number.
					if(statuscode != 200){
						if(handler != null){
							Message message	= new Message();
							message.what	= FAILED;
							message.arg1	= statuscode;
							handler.sendMessage(message);
						}else{
							_view.adviceFailed(statuscode);
						}
					}else{
						byte[] b	= EntityUtils.toByteArray(response.getEntity());
						// The bytes are decoded with the platform default charset.
						String resp	= new String(b, 0, b.length);
						if(handler != null){
							Message message	= new Message();
							message.what	= SUCCESS;
							message.obj		= resp;
							handler.sendMessage(message);
						}else{
							_view.adviceSuccess(resp);
						}
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException is a subclass of IOException, so it must be caught
					// first to report its own code 1003 instead of 1002.
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1003;
						handler.sendMessage(message);
					}else{
						_view.adviceFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null){
						Message message	= new Message();
						message.what	= FAILED;
						message.arg1	= 1002;
						handler.sendMessage(message);
					}else{
						_view.adviceFailed(1002);
					}
				}
			}
		};
		thread.start();
	}

}
