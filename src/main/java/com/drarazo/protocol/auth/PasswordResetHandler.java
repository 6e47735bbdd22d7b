/*
 * Resets a password by POSTing a JSON body with helper and pwd to the authentication host on a new
 * background thread, with the encoded uid and the reset type in the query. The host's reply must
 * be the integer 0 for success; anything else becomes a failure whose code is read from the
 * response. Results go to a PasswordResetListener, either through a Message on the given Looper's
 * thread or straight from the worker thread when no Looper was given.
 */
package com.drarazo.protocol.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码重置协议处理对象
 *
 */
public class PasswordResetHandler
{
	/**
	 * uid (encoded) and type go into the query; helper and pwd travel in the JSON body.
	 */
	static final String	URL																		= "/auth/password?value=%s&type=%d";

	/**
	 * Values for the type argument of resetPassword, sent as the type number in the query.
	 */
	public static final int	PASSWORD_RESET_BY_VERIFICATION_CODE	= 0;													// 通过短信验证码重置密码

	public static final int	PASSWORD_RESEt_BY_OLDPASSWORD				= 1;														// 通过原始密码重置密码

	protected PasswordResetListener	_listener;
	protected Handler								_handler																	= null;

	public PasswordResetHandler(PasswordResetListener listener)
	{
		_listener = listener;
	}

	public PasswordResetHandler(PasswordResetListener listener, Looper looper)
	{
		_listener = listener;

		_handler = new Handler(looper, new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				// Success carries no data, so only what, and arg1 for a failure, are read.
				switch (msg.what)
				{
					case 0:
						if (_listener != null)
						{
							_listener.resetPasswordSuccess();
						}
						break;
					case 1:
						if (_listener != null)
						{
							_listener.resetPasswordFailed(msg.arg1);
						}
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	public void onSuccess()
	{
		if (_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.resetPasswordSuccess();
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
			_listener.resetPasswordFailed(errorcode);
		}
	}

	public void resetPassword(final String uid, final int type, final String helper, final String pwd)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				// Uri.encode percent-escapes the uid for the query, and type fills %d; for
				// example, PASSWORD_RESET_BY_VERIFICATION_CODE gives type=0.
				String uri = String.format(Locale.CHINA, HttpProtocol.AuthHost + URL, Uri.encode(uid), type);
				HttpPost httpPost = new HttpPost(uri);
				ByteArrayEntity arrayEntity = null;
				try
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("helper", helper);
					jsonObject.put("pwd", pwd);
					// The JSON text is turned into bytes with the platform default charset.
					byte[] jsonBytes = jsonObject.toString().getBytes();
					arrayEntity = new ByteArrayEntity(jsonBytes);
				}
				catch (JSONException e)
				{
					// A JSON build error reports 1005, and the request is never sent.
					onFailed(1005);
					return;
				}
				httpPost.setEntity(arrayEntity);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
				// ClientProtocolException is caught before its superclass IOException, giving 1003
				// and 1002 respectively.
				try
				{
					// Each reset makes its own DefaultHttpClient.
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
						String str = new String(responseByte, 0, responseByte.length);
						// Only a body that parses to 0 succeeds. For example, "0" calls
						// resetPasswordSuccess, while "2" or "ok" fall through to
						// getResponseErrorCode.
						int result = -1;
						try
						{
							result = Integer.parseInt(str);
						}
						catch (NumberFormatException e)
						{
							// a non-numeric body is reported as a failure below
						}
						if (result == 0)
						{
							onSuccess();
						}
						else
						{
							onFailed(HttpProtocol.getResponseErrorCode(httpResponse));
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
