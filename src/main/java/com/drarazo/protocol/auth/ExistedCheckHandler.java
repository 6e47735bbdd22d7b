/*
 * Asks the authentication host, with a GET on a new background thread, whether a phone number or
 * email is already in use, and reports the integer answer to an ExistedCheckListener. The value is
 * URL encoded and the type number is placed in the query. The response body is parsed as an int
 * and handed to checkSuccess, while errors go to checkFailed; both carry the caller's type.
 * Callbacks reach the listener through a Message on the given Looper's thread, or directly on the
 * worker thread when no Looper was given.
 */
package com.drarazo.protocol.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 手机号或邮箱存在性检测协议处理对象
 *
 */
public class ExistedCheckHandler
{
	static final String	URL	= "/auth/check?value=%s&type=%d";

	/**
	 * Type values placed in the query's type parameter and echoed back in both callbacks.
	 */
	public static final int PHONE	= 1;

	public static final int EMAIL	= 2;

	/**
	 * 协议处理回调接口
	 */
	protected ExistedCheckListener	_listener;
	protected Handler				_handler	= null;

	public ExistedCheckHandler(ExistedCheckListener listener)
	{
		_listener = listener;
	}

	/**
	 * 构造一个自定义协议处理对象
	 * 
	 * @param listener
	 * @param looper
	 */
	public ExistedCheckHandler(ExistedCheckListener listener, Looper looper)
	{
		_listener = listener;

		// Message layout: what 0 means success and what 1 means failure; arg1 holds the result or
		// error code, and arg2 holds the type.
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
							_listener.checkSuccess(msg.arg1, msg.arg2);
						}
						break;
					case 1:
						if (_listener != null)
						{
							_listener.checkFailed(msg.arg1, msg.arg2);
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
	 * 检测成功时回调
	 * 
	 * @param result
	 */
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
			_listener.checkSuccess(result, type);
		}
	}

	/**
	 * 检测失败时回调
	 * 
	 * @param errorcode
	 */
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
			_listener.checkFailed(errorcode, type);
		}
	}

	/**
	 * 手机号或邮箱存在性检测
	 * 
	 * @param value
	 * @param type
	 */
	public void check(final String value, final int type)
	{
		Thread thread = new Thread()
		{

			public void run()
			{

				// Encoding happens before the request's try block; if it throws, run returns and
				// neither callback is made.
				String v = null;
				try
				{
					v = URLEncoder.encode(value, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					return;
				}
				String uri = String.format(Locale.CHINA, HttpProtocol.AuthHost + ExistedCheckHandler.URL, v, type);
				HttpGet httpGet = new HttpGet(uri);
				// ClientProtocolException, a subclass of IOException, is caught first so that it
				// reports 1003; other I/O failures report 1002.
				try
				{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK)
					{
						onFailed(status, type);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						String str = new String(responseByte, 0, responseByte.length);
						// -1 marks a body that did not parse, and a body of "-1" takes the same
						// path. Any other integer counts as success; for example, "1" gives
						// checkSuccess(1, type), matching CHECK_EXISTED.
						int result = -1;
						try
						{
							result = Integer.parseInt(str);
						}
						catch (Exception e)
						{
						}

						if (result == -1)
						{
							// In that case the error code comes from the response through
							// HttpProtocol.getResponseErrorCode, not from the body.
							int errorcode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(errorcode, type);
						}
						else
						{
							onSuccess(result, type);
						}
					}
				}
				catch (ClientProtocolException e)
				{
					onFailed(1003, type);
				}
				catch (IOException e)
				{
					onFailed(1002, type);
				}
			}
		};
		thread.start();
	}
}
