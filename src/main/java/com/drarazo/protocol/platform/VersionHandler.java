/*
 * Fetches app version details on a background thread, turns the JSON reply into an AppInformation
 * and gives it to a VersionListener. check runs the GET with explicit timeouts and reports each
 * outcome through onSuccess or onFailed. Those either post a Message to the Looper-bound Handler
 * (what 0 with the AppInformation, what 1 with the code in arg1) or call the listener directly on
 * the worker thread.
 */
package com.drarazo.protocol.platform;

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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionHandler
{
	protected VersionListener _listener;
	protected Handler _handler = null;

	public VersionHandler(VersionListener listener)
	{
		_listener = listener;
	}

	public VersionHandler(VersionListener listener,Looper looper)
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
						_listener.checkVersionSuccess((AppInformation) msg.obj);
					}

					break;
				case 1: // failure
					if(_listener != null)
					{
						_listener.checkVersionFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}

	static final String URI = "/platform/version";

	protected void onSuccess(AppInformation info)
	{
		if(_handler != null)
		{
			Message msg = new Message();
			msg.what = 0;
			msg.obj = info;
			_handler.sendMessage(msg);
		}
		else
		{
			_listener.checkVersionSuccess(info);
		}
	}

	protected void onFailed(int errorcode)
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
			_listener.checkVersionFailed(errorcode);
		}
	}

	public void check()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				HttpGet httpGet = new HttpGet(HttpProtocol.RadioHost + URI);

				try
				{
					DefaultHttpClient httpClient = HttpProtocol.getDefaultHttpClient();
					// Connect and read timeouts are both set to DEFAULT_TIMEOUT; a timeout
					// surfaces as an IOException and failure 1002.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					        HttpProtocol.DEFAULT_TIMEOUT);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					        HttpProtocol.DEFAULT_TIMEOUT);
					HttpResponse httpResponse = httpClient.execute(httpGet);

					int status = httpResponse.getStatusLine().getStatusCode();
					if(status != HttpStatus.SC_OK)
					{
						// The HTTP status becomes the error code, so a 500 gives
						// checkVersionFailed(500).
						onFailed(status);
					}
					else
					{
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());

						// An empty 200 body is a failure whose code comes from
						// HttpProtocol.getResponseErrorCode.
						if(responseByte.length == 0)
						{
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(error);
						}
						else
						{
							String str = new String(responseByte,0,responseByte.length);

							// Throws JSONException if the body is not a JSON object, which ends in
							// failure 1006.
							JSONObject responseObject = new JSONObject(str);

							// AppInformation handles its own per-key errors, so a valid object
							// with missing keys still succeeds with default fields.
							AppInformation info = new AppInformation(responseObject);
							onSuccess(info);
						}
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
				catch(JSONException e)
				{
					onFailed(1006);
				}
			}
		};
		thread.start();
	}

}
