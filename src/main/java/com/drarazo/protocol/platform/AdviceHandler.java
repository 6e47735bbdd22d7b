/*
 * Sends a piece of user text to the server as a POST on a background thread and hands the response
 * body back to an AdviceListener as a string. advice URL-encodes the text, builds the query and
 * reports through onSuccess or onFailed. Those either post a Message to the Looper-bound Handler
 * (what 0 with the body, what 1 with the code) or call the listener on the worker thread.
 */
package com.drarazo.protocol.platform;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdviceHandler
{
	protected AdviceListener _listener;

	Handler _handler = null;

	public AdviceHandler(AdviceListener listener)
	{
		_listener = listener;
	}

	public AdviceHandler(AdviceListener listener,Looper looper)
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
						_listener.adviceSuccess((String)msg.obj);
					}

					break;
				case 1: // failure
					if(_listener != null)
					{
						_listener.adviceFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Both values travel in the query string; the POST itself carries no body.
	 */
	static final String URI = "/platform/advice?uid=%s&content=%s";

	public void onSuccess(String adviceId)
	{
		if(_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = adviceId;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.adviceSuccess(adviceId);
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
			_listener.adviceFailed(errorcode);
		}
	}

	public void advice(final String uid, final String content)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				String encodedCont = content;
				try
				{
					// UTF-8 form encoding turns spaces into + and reserved characters into %XX, so
					// text such as "a&b" becomes a%26b and cannot split into an extra parameter.
					encodedCont = URLEncoder.encode(content,"UTF-8");
				}
				catch(UnsupportedEncodingException e)
				{
					// If encoding fails, the raw text is used as is and the request still goes
					// out.
					e.printStackTrace();
				}

				String uri = String.format(Locale.CHINA,HttpProtocol.RadioHost + URI,uid,encodedCont);

				HttpPost httpPost = new HttpPost(uri);

				try
				{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int status = httpResponse.getStatusLine().getStatusCode();
					if(status != HttpStatus.SC_OK)
					{
						onFailed(status);
					}
					else
					{
						// An empty 200 body is not treated as a failure here; adviceSuccess then
						// receives an empty string.
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// The bytes are decoded with the platform default charset.
						String str = new String(responseByte,0,responseByte.length);
						onSuccess(str);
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
