/*
 * Fetches the signed-in Weibo user's profile on a background thread and reports the outcome to a
 * WeiboUserInfoListener. getSelfInfo builds a token and a UsersAPI from the Bundle, then calls
 * show on a new thread. Each RequestListener callback either posts a Message to the Handler, when
 * one was built from a Looper, or calls the listener directly. The Handler's callback maps each
 * message code back to the matching listener method, so with a Looper every result reaches the
 * listener on that Looper's thread.
 */
package com.calrelor.pta.lib.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WeiboUserInfoHandler implements WeiboMaster {

	/**
	 * Stays null when the one-argument constructor is used; each callback checks it to choose
	 * between posting a message and calling the listener directly.
	 */
	private Handler handler = null;

	private WeiboMaster.WeiboUserInfoListener _userInfoListener;

	public WeiboUserInfoHandler(WeiboMaster.WeiboUserInfoListener userInfoListener) {
		_userInfoListener = userInfoListener;
	}

	public WeiboUserInfoHandler(Looper loop, WeiboMaster.WeiboUserInfoListener userInfoListener) {
		_userInfoListener = userInfoListener;

		// message codes: 57089 user info, 57090 error, 57091 I/O error, 57092 binary result
		handler = new Handler(loop, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 57089) {
					_userInfoListener.userInfo((WeiboMaster.WeiboUserInfo) msg.obj);
				} else if (msg.what == 57090) {
					_userInfoListener.onError((WeiboException) msg.obj);
				} else if (msg.what == 57091) {
					_userInfoListener.onIOError((IOException) msg.obj);
				} else if (msg.what == 57092) {
					_userInfoListener.onComplete4binary((ByteArrayOutputStream) msg.obj);
				}
				// Returning false lets the Handler's own handleMessage run as well, and that does
				// nothing here.
				return false;
			}
		});
	}

	public void getSelfInfo(final Bundle extras) {
		// The Bundle must hold access_token, expires_in and uid strings; a null extras throws
		// here, before any thread starts.
		Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken(extras.getString("access_token"), extras.getString("expires_in"));
		final UsersAPI userAPI = new UsersAPI(oauth2AccessToken);
		new Thread(new Runnable() {
			@Override
			public void run() {
				userAPI.show(extras.getString("uid"), new RequestListener() {

					@Override
					public void onComplete4binary(ByteArrayOutputStream baos) {
						if (handler != null) {
							Message msg = new Message();
							msg.obj = baos;
							msg.what = 57092;
							handler.sendMessage(msg);
						} else {
							_userInfoListener.onComplete4binary(baos);
						}
					}

					@Override
					public void onIOException(IOException exception) {
						if (handler != null) {
							Message msg = new Message();
							msg.obj = exception;
							msg.what = 57091;
							handler.sendMessage(msg);
						} else {
							_userInfoListener.onIOError(exception);
						}
					}

					@Override
					public void onError(WeiboException e) {
						if (handler != null) {
							Message msg = new Message();
							msg.obj = e;
							msg.what = 57090;
							handler.sendMessage(msg);
						} else {
							_userInfoListener.onError(e);
						}
					}

					@Override
					public void onComplete(String response) {
						if (handler != null) {
							Message msg = new Message();
							// Parsing happens here, on the callback's thread, so the Looper thread
							// receives an already built WeiboUserInfo.
							msg.obj = WeiboUserInfo.jsonToObj(response);
							msg.what = 57089;
							handler.sendMessage(msg);
						} else {
							_userInfoListener.userInfo(WeiboUserInfo.jsonToObj(response));
						}
					}
				});
			}
		}).start();
	}
}
