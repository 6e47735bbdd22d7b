/*
 * Fetches a user's favorite POIs with a GET request on a new background thread and parses the
 * reply into a list for an IFavoritesGetView. A 200 reply must hold a JSON array of objects, each
 * converted in order by JsonPaserHolder.getPOIInformation. An empty body, a non-200 status, or an
 * exception becomes an int code: 1003 for protocol errors, 1002 for other I/O, 1006 for JSON
 * errors. With a Looper, results are posted to that Looper's thread; otherwise the view is called
 * on the worker thread.
 */
package com.drarazo.pta.Protocol.POI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesGetHandler {

	/**
	 * uid is the only placeholder, so uid "u1" gives "/user/u1/favorites".
	 */
	static final String POI_FAVORITES_GET_URI = "/user/%s/favorites";

	static final int SUCCESS = 1;
	static final int FAILED = 2;

	protected IFavoritesGetView _view = null;
	/**
	 * Stays null with the one-argument constructor, so the worker thread then invokes the view
	 * itself.
	 */
	protected Handler handler = null;
	
	public FavoritesGetHandler(IFavoritesGetView view) {
		this._view = view;
	}

	public FavoritesGetHandler(IFavoritesGetView view, final Looper looper) {
		this._view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null)
						_view.getFavoritesSuccess( (List<POIInformation>) msg.obj);
					break;
				case FAILED:
					if (_view != null)
						_view.getFavoritesFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	public void getFavorites(final String uid) {

		Thread thread = new Thread() {
			public void run() {
				String uri = String.format(HttpProtocol.SERVICE_HOST
						+ POI_FAVORITES_GET_URI, uid);
				HttpGet httpGet = new HttpGet(uri);

				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type",
						"application/json;charset=utf-8");

				try {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int stateCode = httpResponse.getStatusLine()
							.getStatusCode();

					if (stateCode == HttpStatus.SC_OK) {

						byte[] resMsg = EntityUtils.toByteArray(httpResponse
								.getEntity());
						// An empty 200 body is a failure, with the code taken from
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
								_view.getFavoritesFailed(errCode);
						} else {
							String responseMsg = new String(resMsg, 0, resMsg.length);
							// A top-level object or malformed text throws JSONException and
							// reports 1006, and so does any array element that is not an object.
							JSONArray responseObject = new JSONArray(
									responseMsg);
								
							// A reply of "[]" yields an empty list and still counts as success.
							List<POIInformation> list = new LinkedList<POIInformation>();
							
							int len = responseObject.length();
							for(int i = 0;i<len;i++)
							{
								JSONObject poiJsonObject =responseObject.getJSONObject(i);
								POIInformation poiInformation = JsonPaserHolder.getPOIInformation(poiJsonObject);
								list.add(poiInformation);
								
							}
								
							if(handler != null){
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = list;
								handler.sendMessage(msg); 
							}else
								_view.getFavoritesSuccess(list);

						}

					} else {
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = stateCode;
							// A non-200 status is passed on unchanged as the failure code.
							handler.sendMessage(msg);
						} else
							_view.getFavoritesFailed(stateCode);
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else
						_view.getFavoritesFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.getFavoritesFailed(1002);

				} catch (JSONException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						// Reached for parsing errors from the array or any element; a single bad
						// entry discards the whole list.
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else
						_view.getFavoritesFailed(1006);
				}

			}
		};

		thread.start();

	}
}
