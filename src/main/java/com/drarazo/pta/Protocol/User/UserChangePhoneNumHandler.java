/*
 * Changes a user's login phone number by POSTing the new number and password as JSON to the
 * per-user phone endpoint on a background thread, then reports the outcome to an
 * IUserChangePhoneNum. If the constructor gets a Looper, results go as SUCCESS or FAILED messages
 * to a Handler on that Looper, whose callback passes msg.arg1 to onSuccess or onError. Without a
 * Looper, handler stays null and the worker thread calls the view directly. Each handled outcome,
 * exceptions included, ends in one callback carrying an integer code.
 */
package com.drarazo.pta.Protocol.User;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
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

public class UserChangePhoneNumHandler {
	
	protected IUserChangePhoneNum _view;
	/**
	 * Stays null when no Looper is given; every result site checks it to choose between posting a
	 * message and calling _view on the worker thread.
	 */
	protected Handler handler = null;
	/**
	 * Format pattern whose %s takes the uid; for example, uid "42" gives SERVICE_HOST +
	 * "/user/42/phone".
	 */
	final static String AUTH_LOGIN_URI = "/user/%s/phone";

	public UserChangePhoneNumHandler(IUserChangePhoneNum view) {
		_view = view;
	}

	public UserChangePhoneNumHandler(IUserChangePhoneNum view, Looper looper) {
		_view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// msg.arg1 carries the result or error code, and returning true marks the message
				// as handled. A null _view is skipped here, so a view cleared before delivery
				// receives nothing.
				switch (msg.what) {
				case UserChangePhoneNumHandler.SUCCESS:
					if (UserChangePhoneNumHandler.this._view != null)
						UserChangePhoneNumHandler.this._view
								.onSuccess(msg.arg1);
					break;
				case UserChangePhoneNumHandler.FAILED:
					if (UserChangePhoneNumHandler.this._view != null)
						UserChangePhoneNumHandler.this._view.onError(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Message what-codes used only by this instance's own Handler.
	 */
	final static int  SUCCESS = 1;
	final static int  FAILED  = 2;
	/**
	 * Returns at once because the request runs on a new thread for each call, so several
	 * concurrent calls may finish in any order.
	 */
	public void changePhoneNum(final String uid, final String phoneNumber, final String pwd) {
		// 更换登录手机号码
		//---------------------------
		// 要执行的任务
		//---------------------------
		Thread thread = new Thread() {

			@Override
			public void run() {

				String api = HttpProtocol.SERVICE_HOST + AUTH_LOGIN_URI;
				String uri = String.format(api, uid);
				HttpPost httpPost = new HttpPost(uri);
				ByteArrayEntity arrayEntity = null;
				try {
					JSONObject jsonObject = new JSONObject();
					// The body is {"login":phoneNumber,"password":pwd}; a JSONException while
					// building it is reported as 1005 and no request is sent.
					jsonObject.put("login", phoneNumber);
					jsonObject.put("password", pwd);
					byte[] jsonBytes = jsonObject.toString().getBytes();
					arrayEntity = new ByteArrayEntity(jsonBytes);
				} catch (JSONException e) {

					if (UserChangePhoneNumHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1005;
						UserChangePhoneNumHandler.this.handler.sendMessage(msg);
					} else
						UserChangePhoneNumHandler.this._view
								.onError(1005);
					return;
				}

				httpPost.setEntity(arrayEntity);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// A fresh cookie store is made for each call, so no cookies carry over between
					// requests.
					CookieStore cookieStore = new BasicCookieStore();
					HttpContext httpContext = new BasicHttpContext();
					httpContext.setAttribute(ClientContext.COOKIE_STORE,
							cookieStore);
					HttpResponse httpResponse = httpClient.execute(httpPost,
							httpContext);
					int status = httpResponse.getStatusLine().getStatusCode();
                    // Any status other than 200 is reported as the error code itself; for example,
                    // a 403 reaches onError(403).
                    if (status != HttpStatus.SC_OK) {

                    	if (UserChangePhoneNumHandler.this.handler != null) {
        					Message msg = new Message();
        					msg.what = FAILED;
        					msg.arg1 = status;
        					UserChangePhoneNumHandler.this.handler.sendMessage(msg);
        				} else
        					UserChangePhoneNumHandler.this._view.onError(status);

					} else {

						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 reply with an empty body still counts as a failure, and
						// HttpProtocol derives its error code from the response.
						if (responseByte.length == 0) {

							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							if (UserChangePhoneNumHandler.this.handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = error;
								UserChangePhoneNumHandler.this.handler.sendMessage(msg);
							} else
								UserChangePhoneNumHandler.this._view.onError(error);
						} else {

							String str = new String(responseByte, 0, responseByte.length);
							// The body is read as a bare integer: "0" gives 0, while text such as
							// "ok" fails to parse, leaves -1 and is still reported as success.
							int rest = -1;
							try {
								rest = Integer.valueOf(str);
							} catch (Exception e) {};
							
							if (UserChangePhoneNumHandler.this.handler != null) {
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.arg1 = rest;
								UserChangePhoneNumHandler.this.handler.sendMessage(msg);
							} else
								UserChangePhoneNumHandler.this._view.onSuccess(rest);
						}
					}
				} catch (ClientProtocolException e) {

					// The ClientProtocolException catch must come before IOException because it is
					// a subclass; protocol errors map to 1003 and other I/O failures to 1002.
					if (UserChangePhoneNumHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						UserChangePhoneNumHandler.this.handler.sendMessage(msg);
					} else
						UserChangePhoneNumHandler.this._view.onError(1003);
				} catch (IOException e) {
					if (UserChangePhoneNumHandler.this.handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						UserChangePhoneNumHandler.this.handler.sendMessage(msg);
					} else
						UserChangePhoneNumHandler.this._view.onError(1002);
				}
			}
		};
		thread.start();
	}
}
