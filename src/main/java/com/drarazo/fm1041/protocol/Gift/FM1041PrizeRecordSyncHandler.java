/*
 * Fetches a user's prize records over HTTP on a new background thread and reports the result to an
 * IFM1041PrizeRecordSyncView. Each element of the response array becomes an FM1041PrizeRecord, and
 * its nested user and prize are parsed separately and attached. When the handler is built with a
 * Looper, results travel as Messages to a Handler on that looper's thread; otherwise the view is
 * called directly on the worker thread. A non-200 status, an empty body and each caught exception
 * all end in syncPrizeRecordFailed with a code.
 */
package com.drarazo.fm1041.protocol.Gift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.User.UserBrief;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM1041PrizeRecordSyncHandler {
	/**
	 * Appended to HttpProtocol.SERVICE_HOST; for cuid "abc", t 0, orient 1 and max 20 the path
	 * becomes /user/abc/prizes?t=0&orient=1&max=20.
	 */
	static final String WXLH_FM1041_ACTION_SYNC_URL = "/user/%s/prizes?t=%d&orient=%d&max=%d";

	protected Handler handler = null;
	protected IFM1041PrizeRecordSyncView _view;
	/**
	 * Message.what values: SUCCESS carries the record list in obj, and FAILED carries the error
	 * code in arg1.
	 */
	static final int SUCCESS = 0, FAILED = 1;

	/**
	 * Without a Looper the handler stays null, so callbacks run on the worker thread that made the
	 * request.
	 */
	public FM1041PrizeRecordSyncHandler(IFM1041PrizeRecordSyncView view) {
		_view = view;
	}

	public FM1041PrizeRecordSyncHandler(IFM1041PrizeRecordSyncView view, Looper looper) {
		_view = view;
		this.handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Runs on the looper's thread; returning true marks every message as handled,
				// including unknown what values.
				switch (msg.what) {
				case SUCCESS:
					if (_view != null)
						_view.syncPrizeRecordSuccess((List<FM1041PrizeRecord>) msg.obj);
					break;

				case FAILED:
					if (_view != null)
						_view.syncPrizeRecordFailed(msg.arg1);
					break;

				default:
					break;
				}

				return true;
			}
		});
	}

	/**
	 * Returns at once; each call starts its own thread and HTTP client, so overlapping calls can
	 * report back in any order.
	 */
	public void syncGiftInfomation(final String cuid, final long t, final int orient, final int max) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST + WXLH_FM1041_ACTION_SYNC_URL, cuid, t, orient, max);
				HttpGet httpGet = new HttpGet(uri);
				httpGet.setHeader("Accept", "application/json");
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int status = httpResponse.getStatusLine().getStatusCode();
					if (status == 200) {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body counts as a failure, with its code taken from
						// HttpProtocol.getResponseErrorCode, and the early return skips JSON
						// parsing.
						if (responseByte.length == 0) {
							int error = HttpProtocol.getResponseErrorCode(httpResponse);
							if (handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = error;
								handler.sendMessage(msg);
							} else {
								if (_view != null)
									_view.syncPrizeRecordFailed(error);
							}
							return;
						}
						// Decoded with the platform default charset; the body must be a JSON
						// array, otherwise the JSONException is reported as 1006.
						String str = new String(responseByte, 0, responseByte.length);

						JSONArray responseObject = new JSONArray(str);
						List<FM1041PrizeRecord> prizeRecords = new LinkedList<FM1041PrizeRecord>();
						int count = responseObject.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = responseObject.getJSONObject(i);

							// Missing or null user and prize keys fall back to default-constructed
							// objects, so each record gets one set either way.
							UserBrief user = new UserBrief();
							if (obj.has("user") && !obj.isNull("user"))
								user = UserBrief.create(obj.getJSONObject("user"));

							FM1041Prize prize = new FM1041Prize();
							if (obj.has("prize") && !obj.isNull("prize"))
								prize = FM1041Prize.create(obj.getJSONObject("prize"));

							FM1041PrizeRecord record = FM1041PrizeRecord.create(obj);
							record.setUser(user);
							record.setPrize(prize);

							prizeRecords.add(record);
						}

						if (handler != null) {
							Message msg = new Message();
							msg.what = SUCCESS;
							msg.obj = prizeRecords;
							handler.sendMessage(msg);
						} else {
							if (_view != null)
								_view.syncPrizeRecordSuccess(prizeRecords);
						}

					} else {
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = status;
							handler.sendMessage(msg);
						} else {
							if (_view != null)
								_view.syncPrizeRecordFailed(status);
						}
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						// ClientProtocolException reports 1003 and IOException reports 1002; these
						// fixed codes share the arg1 slot with HTTP status codes.
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else
						_view.syncPrizeRecordFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.syncPrizeRecordFailed(1002);
				} catch (JSONException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else
						_view.syncPrizeRecordFailed(1006);
				}
			}
		};

		thread.start();
	}
}
