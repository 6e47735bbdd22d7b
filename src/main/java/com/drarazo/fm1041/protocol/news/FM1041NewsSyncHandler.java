/*
 * Fetches a page of news items over HTTP on a new background thread and passes the parsed list, or
 * an integer error code, to an IFM1041NewsSyncView. Each call to syncFM1041News starts its own
 * thread, so requests can overlap and their results can arrive in any order. If the handler was
 * built with a Looper, results are posted as messages and the view is called on that looper's
 * thread. With the one-argument constructor, the view is called directly on the worker thread.
 */
package com.drarazo.fm1041.protocol.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM1041NewsSyncHandler {

	/**
	 * Appended to HttpProtocol.SERVICE_HOST, with t, orient and max filling the placeholders in
	 * that order; for example, 0, 1 and 20 give /news?t=0&orient=1&max=20.
	 */
	static final String WXLH_FM1041_NEWS_SYNC_URL = "/news?t=%d&orient=%d&max=%d";

	/**
	 * Message.what codes that the worker thread sends to the handler; a failure carries its error
	 * code in arg1 and a success carries the list in obj.
	 */
	static final int SUCCESS = 0;
	static final int FAILED = 1;

	protected IFM1041NewsSyncView _view;

	protected Handler handler = null;

	public FM1041NewsSyncHandler(IFM1041NewsSyncView view) {
		this._view = view;
	}

	public FM1041NewsSyncHandler(IFM1041NewsSyncView view, Looper looper) {
		this._view = view;

		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Runs on the looper's thread; the cast of obj matches the list the worker puts
				// into SUCCESS messages.
				switch (msg.what) {
				case SUCCESS:
					if (_view != null) {
						_view.syncFM1041NewsSuccess((List<FM1041News>) msg.obj);
					}
					break;
				case FAILED:
					if (_view != null) {
						_view.syncFM1041NewsFailed(msg.arg1);
					}
					break;
				}
				return true;
			}
		});
	}

	public void syncFM1041News(final long t, final int orient, final int max) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				// Locale.CHINA fixes number formatting, so the query string does not change with
				// the device locale.
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST + WXLH_FM1041_NEWS_SYNC_URL, t, orient, max);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK) {
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = status;
							handler.sendMessage(msg);
						} else if (_view != null) {
							_view.syncFM1041NewsFailed(status);
						}
					} else {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 reply with an empty body still counts as a failure, and the helper
						// reads its code from the response.
						if (responseByte.length != 0) {
							// Decoded with the platform default charset.
							String responseString = new String(responseByte, 0, responseByte.length);

							JSONArray responseObject = new JSONArray(responseString);

							List<FM1041News> newses = new LinkedList<FM1041News>();
							int count = responseObject.length();
							for (int i = 0; i < count; i++) {
								// Every object needs all eight keys with convertible values; a
								// missing key throws JSONException, which drops the whole list and
								// reports 1006.
								JSONObject obj = responseObject.getJSONObject(i);

								FM1041News news = new FM1041News();

								news.setNewsId(obj.getString("newsId"));
								news.setTitle(obj.getString("title"));
								news.setImage(obj.getString("image"));
								news.setBrief(obj.getString("brief"));
								news.setNewsUrl(obj.getString("newsUrl"));
								news.setT(obj.getLong("t"));
								news.setSource(obj.getString("source"));
								news.setCommentCount(obj.getInt("commentCount"));

								newses.add(news);
							}

							if (handler != null) {
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = newses;
								handler.sendMessage(msg);
							} else if (_view != null) {
								_view.syncFM1041NewsSuccess(newses);
							}

						} else {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);

							if (handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = error;

								handler.sendMessage(msg);
							} else {
								if (_view != null) {
									_view.syncFM1041NewsFailed(error);
								}
							}
						}

					}

				} catch (ClientProtocolException e) {
					// ClientProtocolException is a subclass of IOException, so this catch must
					// stay before the IOException one to report its own code, 1003, rather than
					// 1002.
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else
						_view.syncFM1041NewsFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.syncFM1041NewsFailed(1002);
				} catch (JSONException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else
						_view.syncFM1041NewsFailed(1006);
				}
			}

		};
		thread.start();
	}

}
