/*
 * Checks whether the authentication host answers a GET on its connect path, on a new background
 * thread for each connect() call, and reports the outcome to an AuthConnectListener. The worker
 * thread reports through onSuccess or onFailed. When the handler was built with a Looper, these
 * post a Message (what 0 for success with the body in obj, what 1 for failure with the code in
 * arg1) so the listener runs on that Looper's thread. Otherwise the listener is called straight
 * from the worker thread. The listener and Handler are set once in the constructor and shared by
 * all later calls.
 */
package com.drarazo.protocol.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 身份认证中心连接检测协议处理对象
 *
 */
public class AuthConnectHandler
{
	static final String URL = "/auth/connect";

	protected AuthConnectListener	_listener;
	protected Handler				_handler;

	public AuthConnectHandler(AuthConnectListener listener, Looper looper)
	{
		_listener = listener;

		// The callback unpacks the Message built by onSuccess or onFailed, and returning true
		// marks the message as handled.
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
							_listener.connectSuccess((String)msg.obj);
						}

						break;
					case 1:
						if (_listener != null)
						{
							_listener.connectFailed(msg.arg1);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * With no Looper, _handler stays null, so callbacks run on the worker thread that made the
	 * request.
	 */
	public AuthConnectHandler(AuthConnectListener listener)
	{
		_listener = listener;
	}

	public void onSuccess(String uid)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = uid;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.connectSuccess(uid);
		}
	}

	public void onFailed(int errorcode)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.connectFailed(errorcode);
		}
	}

	public void connect()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				HttpGet httpGet = new HttpGet(HttpProtocol.AuthHost + URL);
				// ClientProtocolException is a subclass of IOException, so it has to be caught
				// first: it reports 1003, and other I/O failures report 1002.
				try
				{
					DefaultHttpClient httpClient = HttpProtocol.getDefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200 is passed on as the error code itself; for
					// example, 404 gives connectFailed(404).
					if (status != HttpStatus.SC_OK)
					{
						onFailed(status);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// The body is decoded with the platform default charset and passed on
						// whole as the uid.
						String str = new String(responseByte, 0, responseByte.length);
						onSuccess(str);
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
