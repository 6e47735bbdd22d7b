/*
 * Sends a value and a code to the authentication host's verification path with a GET on a new
 * background thread, and tells a CodeVerificateListener whether the host answered with 0. Both
 * callbacks carry the caller's type back as their second argument, so one listener can tell PHONE
 * requests from EMAIL requests. A handler built with a Looper posts a Message to that Looper's
 * thread: what is 0 or 1, arg1 holds the result or error code, and arg2 holds the type. Without a
 * Looper the listener is called on the worker thread.
 */
package com.drarazo.protocol.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 消息验证码协议处理对象
 *
 */
public class CodeVerificateHandler
{
	static final String	URL		= "/auth/verificate?value=%s&code=%s&type=%d";
	
	/**
	 * Values for the type argument of verificate; the number is sent as the type query parameter.
	 */
	public static final int PHONE			= 1;
	public static final int EMAIL			= 2;

	protected CodeVerificateListener	_listener;
	protected Handler					_handler	= null;

	public CodeVerificateHandler(CodeVerificateListener listener)
	{
		_listener = listener;
	}

	public CodeVerificateHandler(CodeVerificateListener listener, Looper looper)
	{
		_listener = listener;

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
							_listener.verificateSuccess(msg.arg1, msg.arg2);
						}
						break;
					case 1:
						if (_listener != null)
						{
							_listener.verificateFailed(msg.arg1, msg.arg2);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	public void onSuccess(int result, int type)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = result;
			msg.arg2 = type;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.verificateSuccess(result, type);
		}
	}

	public void onFailed(int errorcode, int type)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = errorcode;
			msg.arg2 = type;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.verificateFailed(errorcode,type);
		}
	}

	public void verificate(final String value, final String code, final int type)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				// URLEncoder.encode can throw UnsupportedEncodingException, which is an
				// IOException, so an encoding failure lands in the 1002 branch.
				// ClientProtocolException is also an IOException and is caught first so that it
				// reports 1003.
				try
				{
					// value and code are URL encoded as UTF-8; type fills %d, so
					// PHONE gives "type=1".
					String uri = String.format(Locale.CHINA, HttpProtocol.AuthHost + CodeVerificateHandler.URL,
							URLEncoder.encode(value, "UTF-8"), URLEncoder.encode(code, "UTF-8"), type);
					HttpGet httpGet = new HttpGet(uri);
					
					// Each call builds its own DefaultHttpClient.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					// A non-200 status is passed on as the error code, together with the type.
					if (status != HttpStatus.SC_OK)
					{
						onFailed(status,type);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						String str = new String(responseByte, 0, responseByte.length);
						// Because result starts at 1, only a body that parses to exactly 0
						// succeeds. For example, "0" gives verificateSuccess(0, type), while "1",
						// "abc" or an empty body give verificateFailed(-1, type).
						int result = 1;
						try
						{
							result = Integer.parseInt(str);
						}
						catch (Exception e)
						{
							// result stays non-zero and is reported as a failure below
						}
						if (result == 0)
						{
							onSuccess(result, type);
						}
						else
						{
							onFailed(-1,type);
						}
					}
				}
				catch (ClientProtocolException e)
				{
					onFailed(1003,type);
				}
				catch (IOException e)
				{
					onFailed(1002,type);
				}
			}
		};
		thread.start();
	}
}
