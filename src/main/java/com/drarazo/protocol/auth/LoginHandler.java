/*
 * Logs in against the authentication host by POSTing the user and password as JSON on a new
 * background thread. A JSON reply is turned into an Authority (uid, token, expiry) for a
 * LoginListener. Failures are reported as an int: the HTTP status, a code taken from the response,
 * or a fixed code for JSON or I/O errors. With a Looper, the Authority travels in a Message's obj
 * and is unpacked on that Looper's thread; without one, loginSuccess is called on the worker
 * thread.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录验证协议处理对象
 *
 */
public class LoginHandler
{
	static final String	URL			= "/auth/login";

	protected LoginListener	_listener;
	protected Handler			_handler	= null;

	public LoginHandler(LoginListener listener)
	{
		_listener = listener;
	}

	public LoginHandler(LoginListener listener, Looper looper)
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
							// obj here is the Authority set by onSuccess, the only place that
							// sends what 0.
							Authority info = (Authority)msg.obj;
							_listener.loginSuccess(info.getUid(), info.getToken(), info.getExpired());
						}
						break;
					case 1:
						if (_listener != null)
						{
							_listener.loginFailed(msg.arg1);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	public void onSuccess(Authority info)
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = info;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.loginSuccess(info.getUid(), info.getToken(), info.getExpired());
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
			_listener.loginFailed(errorcode);
		}
	}

	public void login(final String user, final String pwd)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				HttpPost httpPost = new HttpPost(HttpProtocol.AuthHost + URL);
				ByteArrayEntity arrayEntity = null;
				try
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("login", user);
					jsonObject.put("password", pwd);
					// getBytes uses the platform default charset, while the Content-Type header
					// declares utf-8.
					byte[] jsonBytes = jsonObject.toString().getBytes();
					arrayEntity = new ByteArrayEntity(jsonBytes);
				}
				catch (JSONException e)
				{
					// If the request body cannot be built, 1005 is reported and the method stops
					// before any network call.
					onFailed(1005);
					return;
				}
				httpPost.setEntity(arrayEntity);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");

				// ClientProtocolException comes before IOException because it is a subclass; they
				// report 1003 and 1002 respectively.
				try
				{
					DefaultHttpClient httpClient = HttpProtocol.getDefaultHttpClient();
					// A fresh cookie store is tied to this one request through the context, so any
					// cookies set by the reply are held only for this call.
					BasicCookieStore store = new BasicCookieStore();
					HttpContext httpContext = new BasicHttpContext();
					httpContext.setAttribute(ClientContext.COOKIE_STORE, store);

					HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK)
					{
						onFailed(status);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// An empty 200 body is treated as a failure whose code is read from the
						// response by HttpProtocol.getResponseErrorCode.
						if (responseByte.length == 0)
						{
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error);
						}
						else
						{
							String str = new String(responseByte, 0, responseByte.length);
							// The reply must hold uid and token strings and an expired number. A
							// missing key or a non-JSON body throws JSONException, which is
							// reported as 1006.
							JSONObject responseObject = new JSONObject(str);
							Authority info = new Authority();
							info.setUid(responseObject.getString("uid"));
							info.setToken(responseObject.getString("token"));
							info.setExpired(responseObject.getLong("expired"));
							onSuccess(info);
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
				catch (JSONException e)
				{
					onFailed(1006);
				}
			}
		};
		thread.start();
	}
}
