/*
 * Adds a POI to a user's favorites with a POST that carries all of its data in the URI, run on a
 * new thread for each call. A 200 reply with a non-empty body is passed to the IFavoritesAddView
 * as the success string. An empty body, another status, or an HTTP or I/O exception becomes an int
 * failure code. A Looper-built instance delivers these through its Handler; otherwise the worker
 * thread calls the view directly.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FavoritesAddHandler {
	
	/**
	 * uid fills the path and pid fills the query, so uid "u1" and pid "p9" give
	 * "/user/u1/favorite?pid=p9"; neither value is encoded here.
	 */
	static final String POI_FAVORITES_ADD_URI = "/user/%s/favorite?pid=%s";

	static final int SUCCESS = 1;
	static final int FAILED = 2;

	protected IFavoritesAddView _view = null;
	/**
	 * Stays null unless a Looper was supplied; that null check chooses between message delivery
	 * and direct calls.
	 */
	protected Handler handler = null;

	public FavoritesAddHandler(IFavoritesAddView view) {
		this._view = view;
	}

	public FavoritesAddHandler(IFavoritesAddView view, final Looper looper) {
		this._view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null)
						_view.addFavoritesSuccess((String)msg.obj);
					break;
				case FAILED:
					if (_view != null)
						_view.addFavoritesFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	public void addFavorites(final String uid, final String pid) {

		Thread thread = new Thread() {
			public void run() {
				String uri = String.format(HttpProtocol.SERVICE_HOST
						+ POI_FAVORITES_ADD_URI, uid, pid);
				HttpPost httpPost = new HttpPost(uri);

				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type","application/json;charset=utf-8");

				try {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int stateCode = httpResponse.getStatusLine().getStatusCode();

					if (stateCode == HttpStatus.SC_OK) {

						byte[] resMsg = EntityUtils.toByteArray(httpResponse.getEntity());
						// An empty 200 body is treated as failure, with the code read by
						// HttpProtocol.getResponseErrorCode.
						if (resMsg.length == 0) {
							int errCode = HttpProtocol
									.getResponseErrorCode(httpResponse);
							if (handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = errCode;
								handler.sendMessage(msg);
							} else
								_view.addFavoritesFailed(errCode);
						} else {
							String key = new String(resMsg, 0, resMsg.length);
							if (handler != null) {
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = key;
								handler.sendMessage(msg);
							} else
								_view.addFavoritesSuccess(key);
						}

					} else {
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							// A non-200 status is passed on unchanged as the error code.
							msg.arg1 = stateCode;
							handler.sendMessage(msg);
						} else
							_view.addFavoritesFailed(stateCode);
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						// Catching the subclass first keeps protocol errors on code 1003, separate
						// from the 1002 used for other I/O failures.
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else
						_view.addFavoritesFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.addFavoritesFailed(1002);

				}

			}
		};

		thread.start();

	}
}
