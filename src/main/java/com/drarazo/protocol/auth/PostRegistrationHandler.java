/*
 * Registers a device for push messages by POSTing uid, device id and device type as query
 * parameters to the radio host on a new background thread. A non-empty reply body is passed to a
 * CommonGeneralListener<String> as onSuccess(0, "", body); failures go to onFailed(code, ""). Both
 * report methods are protected, and without a Looper they skip the call when the listener is null.
 */
package com.drarazo.protocol.auth;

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
import org.apache.http.util.EntityUtils;

/**
 * 消息推送注册
 * 
 */
public class PostRegistrationHandler
{
	
	/**
	 * Three %s slots, filled in order with uid, deviceId and deviceType.
	 */
	static final String URI = "/push/register/device?uid=%s&deviceId=%s&deviceType=%s";
	
	protected Handler				_handler	= null;
	protected CommonGeneralListener<String>	_listener;

	public PostRegistrationHandler(CommonGeneralListener<String> listener)
	{
		_listener = listener;
	}

	public PostRegistrationHandler(CommonGeneralListener<String> listener, Looper looper)
	{
		_listener = listener;

		// What 0 carries the reply body in obj and what 1 carries the error code in arg1; the
		// listener's string argument is always empty.
		_handler = new Handler(looper, new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
						if (_listener != null)
						{
							_listener.onSuccess(0, "", (String) msg.obj);
						}
						break;
					case 1:
						if (_listener != null)
						{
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

	protected void onSuccess(String flowerResult)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = flowerResult;
			_handler.sendMessage(msg);
		}
		else if (_listener != null)
		{
			_listener.onSuccess(0, "", flowerResult);
		}
	}

	protected void onFailed(int errorcode)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		}
		else if (_listener != null)
		{
			_listener.onFailed(errorcode, "");
		}
	}
	
	public void PostRegisterInfo(final String uid,final String mDeviceId,final String mDeviceType){
		Thread thread = new Thread()
		{
			public void run()
			{
				// The values are inserted as given, with no URL encoding, so callers must pass
				// text that is already valid in a query.
				String uri = String.format(Locale.CHINA, HttpProtocol.RadioHost + URI, uid,mDeviceId,mDeviceType);
				HttpPost httpPost = new HttpPost(uri);
				// The request has no body; only the Content-Type header is set.
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
				
				// ClientProtocolException must be caught before IOException, its superclass; they
				// report 1003 and 1002 respectively.
				try
				{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK)
					{
						onFailed(status);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// An empty 200 reply counts as a failure, with the code read from the
						// response by HttpProtocol.getResponseErrorCode.
						if (responseByte.length == 0)
						{
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error);
						}
						else
						{
							String str = new String(responseByte, 0, responseByte.length);
							onSuccess(str);
						}
					}
				}
				catch (ClientProtocolException e)
				{
					onFailed(1003);
				}
				catch (IOException e)
				{
					onFailed(1002);
				}
			}
		};
		thread.start();
	}

}
