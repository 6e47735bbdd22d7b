/*
 * Estimates the server's current time in milliseconds by requesting the platform time endpoint on
 * a background thread and adding half the measured round trip to the returned value. The result or
 * an int failure code reaches an ITimerSyncer through a Handler on the given Looper when one is
 * supplied, or directly from the worker thread otherwise. Non-200 statuses are passed through as
 * codes, protocol errors become 1003 and I/O errors 1002.
 */
package com.drarazo.pta.Protocol.Platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TimerSyncHandler {
	static final String PLATFORM_SYNCTIME_URI	= "/platform/time";
	
	protected ITimerSyncer _syncer;
	
	static final int SYNC_SUCCESS = 1;
	static final int SYNC_FAILED  = 2;
	
	/**
	 * Left null by the one-argument constructor; every result branch checks it to choose between
	 * posting a Message and a direct call.
	 */
	protected Handler handler;
	
	public TimerSyncHandler(ITimerSyncer syncer, Looper looper){
		this._syncer	= syncer;
		handler			= new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case TimerSyncHandler.SYNC_SUCCESS:
					if(_syncer != null){
						_syncer.syncSuccess((Long)msg.obj);
					}
					break;
					
				case TimerSyncHandler.SYNC_FAILED:
					if(_syncer != null){
						_syncer.syncFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}
	
	public TimerSyncHandler(ITimerSyncer syncer){
		this._syncer	= syncer;
	}
	
	public void syncTimer(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				// t1 is read before the request is built and t2 after the body is read, so the
				// round trip includes client setup and the whole exchange.
				Long t1 = Calendar.getInstance().getTimeInMillis();
				HttpGet	get	= new HttpGet(HttpProtocol.SERVICE_HOST + PLATFORM_SYNCTIME_URI);
				try {
					DefaultHttpClient client	= new DefaultHttpClient();
					HttpResponse response		= client.execute(get);
					int statuscode				= response.getStatusLine().getStatusCode();
					if(statuscode != 200){
						if(handler != null){
							Message message	= new Message();
							message.what	= TimerSyncHandler.SYNC_FAILED;
							message.arg1	= statuscode;
							handler.sendMessage(message);
						}else{
							_syncer.syncFailed(statuscode);
						}
					}else{
						byte[] b 			= EntityUtils.toByteArray(response.getEntity());
						String time			= new String(b, 0, b.length);
						
						Long t2 = Calendar.getInstance().getTimeInMillis();
						
						// Fallback: if the body does not parse as a long, this local time, read
						// after the reply arrived, is used and the half round trip is still added.
						Long milliseconds	= System.currentTimeMillis();
						
						try{
							// The body must be plain decimal digits. Example: the server sends
							// "50000", t1 is 1000 and t2 is 1200, so the reported time is 50000 +
							// 100 = 50100.
							milliseconds	= Long.parseLong(time);
						}catch(Exception ex){
							
						}
						
						// T' = T + (t2-t1)/2
						milliseconds		+= (t2-t1)/2;
						
						if(handler != null){
							Message message	= new Message();
							message.what	= TimerSyncHandler.SYNC_SUCCESS;
							// Stored as a boxed Long; the callback casts obj back to Long, so the
							// type must stay the same.
							message.obj		= milliseconds;
							handler.sendMessage(message);
						}else{
							_syncer.syncSuccess(milliseconds);
						}
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException extends IOException, so this catch must come first
					// for 1003 to be reported instead of 1002.
					if(handler != null){
						Message message	= new Message();
						message.what	= TimerSyncHandler.SYNC_FAILED;
						message.arg1	= 1003;
						handler.sendMessage(message);
					}else{
						_syncer.syncFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null){
						Message message	= new Message();
						message.what	= TimerSyncHandler.SYNC_FAILED;
						message.arg1	= 1002;
						handler.sendMessage(message);
					}else{
						_syncer.syncFailed(1002);
					}
				}
			}
		};
		thread.start();
	}
}
