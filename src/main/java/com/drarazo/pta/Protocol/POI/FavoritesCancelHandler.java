/*
 * Removes a POI from a user's favorites by sending a POST to a per-POI path, run on a new thread
 * for each call. A 200 reply with a non-empty body is passed unchanged to the IFavoritesCancelView
 * as the success string. An empty body, a non-200 status, or an HTTP or I/O exception becomes an
 * int failure code. With a Looper, results are posted to that Looper's thread; otherwise the
 * worker thread calls the view.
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

public class FavoritesCancelHandler {

	/**
	 * uid and pid fill the path in order, so uid "u1" and pid "p9" give
	 * "/user/u1/favorite/poi/p9".
	 */
	static final String POI_FAVORITES_ADD_URI = "/user/%s/favorite/poi/%s";

	static final int SUCCESS = 1;
	static final int FAILED = 2;

	protected IFavoritesCancelView _view = null;
	/**
	 * Stays null with the one-argument constructor, in which case callbacks run on the background
	 * thread.
	 */
	protected Handler handler = null;

	public FavoritesCancelHandler(IFavoritesCancelView view) {
		this._view = view;
	}

	public FavoritesCancelHandler(IFavoritesCancelView view, final Looper looper) {
		this._view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null)
						_view.cancelFavoritesSuccess((String)msg.obj);
					break;
				case FAILED:
					if (_view != null)
						_view.cancelFavoritesFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	public void cancelFavorites(final String uid, final String pid) {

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
						// Even with status 200, an empty body counts as failure, and
						// HttpProtocol.getResponseErrorCode supplies the code.
						if (resMsg.length == 0) {
							int errCode = HttpProtocol
									.getResponseErrorCode(httpResponse);
							if (handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = errCode;
								handler.sendMessage(msg);
							} else
								_view.cancelFavoritesFailed(errCode);
						} else {
							String key = new String(resMsg, 0, resMsg.length);
							if (handler != null) {
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = key;
								handler.sendMessage(msg);
							} else
								_view.cancelFavoritesSuccess(key);
						}

					} else {
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							// The HTTP status itself, such as 403, is the failure code.
							msg.arg1 = stateCode;
							handler.sendMessage(msg);
						} else
							_view.cancelFavoritesFailed(stateCode);
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						// Must come before the IOException branch because it is a subclass; it
						// reports 1003, while other I/O errors report 1002.
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else
						_view.cancelFavoritesFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.cancelFavoritesFailed(1002);

				}

			}
		};

		thread.start();

	}
}
