/*
 * Fetches the platform's published app version from the service host on a background thread and
 * reports it to an IVersionView. Each call to check() starts a new thread that sends a GET, parses
 * the JSON reply into an AppInformation, and reports either success or a numeric failure code.
 * With the Looper constructor, results are posted as Messages to a Handler, so the view is called
 * on that looper's thread. With the one-argument constructor, the view is called directly on the
 * worker thread.
 */
package com.drarazo.pta.Protocol.Platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionHandler  {

	protected IVersionView _view;
	/**
	 * Stays null unless the Looper constructor is used; check() tests it to choose between posting
	 * a Message and calling the view in place.
	 */
	protected Handler handler = null;

	public VersionHandler(IVersionView view) {
		_view = view;
	}

	public VersionHandler(IVersionView view, Looper looper) {
		_view = view;
		// Runs on the looper's thread and turns SUCCESS and FAILED messages back into view
		// callbacks. A null view drops the result, and returning true marks each message as
		// handled.
		handler = new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null) {
						AppInformation appInformation = (AppInformation) msg.obj;
						_view.checkVersionSuccess(appInformation.getCode(),
								appInformation.getName(),
								appInformation.getUri(),
								appInformation.getDesc());
					}
					break;
				case FAILED:
					if (_view != null)
						_view.checkVersionFailed(msg.arg1);
					break;
				}
				return true;
			}

		});
	}

	/**
	 * Message codes shared by the posting thread and the callback; arg1 carries the failure code
	 * and obj carries the AppInformation.
	 */
	static final int SUCCESS = 1, FAILED = 2;
	final static String PLATFORM_VERSION_URI = "/platform/version";

	public void check() {
		
		Thread getVersionThread = new Thread() {
			@Override
			public void run() {
				String absolute_uri = HttpProtocol.SERVICE_HOST
						+ PLATFORM_VERSION_URI;

				HttpGet httpGet = new HttpGet(absolute_uri);

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpGet);

					int rspCode = response.getStatusLine().getStatusCode();
					// Any status other than 200 is reported as the failure code itself, so a 404
					// reaches checkVersionFailed(404).
					if (rspCode != HttpStatus.SC_OK) {
						if (handler != null) {
							Message message = new Message();
							message.what = FAILED;
							message.arg1 = rspCode;
							handler.sendMessage(message);
						} else {
							_view.checkVersionFailed(rspCode);
						}
					} else {
						byte[] respBuffer = EntityUtils.toByteArray(response
								.getEntity());
						// An empty 200 body is treated as an error whose code HttpProtocol takes
						// from the response.
						if (respBuffer.length == 0) {
							int errorCode = HttpProtocol
									.getResponseErrorCode(response);
							if (handler != null) {
								Message message = new Message();
								message.what = FAILED;
								message.arg1 = errorCode;
								handler.sendMessage(message);
							} else {
								_view.checkVersionFailed(errorCode);
							}
						} else {
							String respString = new String(respBuffer, 0,
									respBuffer.length);
							JSONObject jsonobj;
							// A body that is not JSON, or that lacks any of code, name, uri,
							// protocol or desc, throws JSONException, which is handled below.
							// protocol is stored but not passed to the view.
							jsonobj = new JSONObject(respString);
							AppInformation appInformation = new AppInformation();
							appInformation.setCode(jsonobj.getInt("code"));
							appInformation.setName(jsonobj.getString("name"));
							appInformation.setUri(jsonobj.getString("uri"));
							appInformation.setProtocol(jsonobj.getInt("protocol"));
							appInformation.setDesc(jsonobj.getString("desc"));

							if (handler != null) {
								Message message = new Message();
								message.what = SUCCESS;
								message.obj = appInformation;
								handler.sendMessage(message);
							} else {
								_view.checkVersionSuccess(
										appInformation.getCode(),
										appInformation.getName(),
										appInformation.getUri(),
										appInformation.getDesc());
							}
						}
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1003;
						handler.sendMessage(message);
					} else {
						_view.checkVersionFailed(1003);
					}
				} catch (IOException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1002;
						handler.sendMessage(message);
					} else {
						_view.checkVersionFailed(1002);
					}
				} catch (JSONException e) {
					if (handler != null) {
						Message message = new Message();
						message.what = FAILED;
						message.arg1 = 1006;
						handler.sendMessage(message);
					} else {
						_view.checkVersionFailed(1006);
					}
				} 
			}
		};
		getVersionThread.start();
	}
}
