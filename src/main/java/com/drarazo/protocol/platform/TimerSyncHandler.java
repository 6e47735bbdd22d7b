/*
 * Estimates the server's clock on a background thread: it asks the server for its time, adds half
 * the measured round trip and hands the result to a TimerSyncListener. onSuccess and onFailed
 * either post a Message to the Handler built from the Looper (what 0 with a Long in obj, what 1
 * with the code in arg1) or, with the one-argument constructor, call the listener on the worker
 * thread.
 */
package com.drarazo.protocol.platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class TimerSyncHandler
{
	protected TimerSyncListener _listener;
	protected Handler _handler;

	public TimerSyncHandler(TimerSyncListener listener,Looper looper)
	{
		_listener = listener;

		_handler = new Handler(looper,new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 0: // success
					if(_listener != null)
					{
						// The boxed Long from obj is unboxed into the listener's long parameter.
						_listener.syncTimeSuccess((Long) msg.obj);
					}

					break;
				case 1: // failure
					if(_listener != null)
					{
						_listener.syncTimeFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}

	public TimerSyncHandler(TimerSyncListener listener)
	{
		_listener = listener;
	}

	static final String URL = "/platform/time";

	public void onSuccess(Long t)
	{
		if(_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = t;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.syncTimeSuccess(t);
		}
	}

	public void onFailed(int errorcode)
	{
		if(_handler != null)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.syncTimeFailed(errorcode);
		}
	}

	public void syncTimer()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				// Taken before the request is built, so the measured round trip includes
				// connection setup and reading the body.
				final Long t1 = Calendar.getInstance().getTimeInMillis();
				HttpGet httpGet = new HttpGet(HttpProtocol.RadioHost + URL);
				try
				{
					DefaultHttpClient httpClient = HttpProtocol.getDefaultHttpClient();
					// Connect and read timeouts are both set to HttpProtocol.DEFAULT_TIMEOUT, so a
					// stalled server ends in an IOException and failure 1002.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					        HttpProtocol.DEFAULT_TIMEOUT);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					        HttpProtocol.DEFAULT_TIMEOUT);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if(status != HttpStatus.SC_OK)
					{
						onFailed(status);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());

						String str = new String(responseByte,0,responseByte.length);

						Long t2 = Calendar.getInstance().getTimeInMillis();

						Long t = System.currentTimeMillis();

						try
						{
							t = Long.parseLong(str);
						}
						catch(Exception e)
						{
							// keep the local time if the server reply is not a number
						}

						// compensate for half of the round trip
						t = t + (t2 - t1) / 2l;

						// Example: t1 of 1000, t2 of 1400 and a reply of 5000 give 5000 + 400 / 2
						// = 5200.
						onSuccess(t);
					}
				}
				catch(ClientProtocolException e)
				{
					onFailed(1003);
				}
				catch(IOException e)
				{
					onFailed(1002);
				}
			}
		};
		thread.start();
	}

}
