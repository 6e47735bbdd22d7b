/*
 * Fetches the traffic messages for a user around a point and hands them to an
 * ITrafficMessageSyncView. sync formats a GET URL from the position, time and scale, runs the
 * request on a new thread, and turns the JSON array reply into a list of TrafficMessage objects
 * with sender and road attached. Delivery goes through a looper-bound Handler when one was built,
 * or else straight from the worker thread. A failure carries the HTTP status, a server error code,
 * or a fixed code for each exception type.
 */
package com.drarazo.pta.Protocol.Message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.Navigation.RoadInformation;
import com.drarazo.pta.Protocol.User.UserBrief;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficMessageSyncHandler {
	static final int SUCCESS = 1;
	static final int FAILED = 2;

	/**
	 * Placeholders in order: uid, x and y with six decimals, t as a whole number, scale.
	 */
	static final String MESSAGE_TRAFFIC_GET_URI = "/user/%s/traffics?x=%.6f&y=%.6f&t=%d&scale=%d";

	protected ITrafficMessageSyncView _view;
	protected Handler handler = null;

	/**
	 * handler stays null, so callbacks run on the worker thread that sync starts.
	 */
	public TrafficMessageSyncHandler(ITrafficMessageSyncView view) {
		this._view = view;
	}

	public TrafficMessageSyncHandler(ITrafficMessageSyncView view, Looper looper) {
		this._view = view;
		// Callbacks run on the given looper. msg.obj holds the List<TrafficMessage>.
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null) {
						_view.syncTrafficMessageSuccess((List<TrafficMessage>) msg.obj);
					}
					break;
				case FAILED:
					if (_view != null) {
						_view.syncTrafficMessageFailed(msg.arg1);
					}
					break;
				}

				return true;
			}
		});
	}

	/**
	 * Returns immediately; each call starts its own thread and request.
	 */
	public void sync(final String uid, final double x, final double y, final long t, final int scale ) {
		Thread thread = new Thread() {
			@Override
			public void run() {

				// The fixed locale keeps decimal formatting independent of device settings, so y =
				// 39.9 becomes "y=39.900000".
				String uris = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST + MESSAGE_TRAFFIC_GET_URI, 
						uid, x, y, t, scale);
				HttpGet httpGet = new HttpGet(uris);
				httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
				
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpGet);

					int statusCode = response.getStatusLine().getStatusCode();
					switch (statusCode) {
					case HttpStatus.SC_OK:
						byte[] resp = EntityUtils.toByteArray(response
								.getEntity());
						// A 200 with an empty body is a failure whose code comes from
						// HttpProtocol.getResponseErrorCode.
						if (resp.length == 0) {
							int errorCode = HttpProtocol
									.getResponseErrorCode(response);

							if (handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = errorCode;
								handler.sendMessage(msg);
							} else {
								_view.syncTrafficMessageFailed(errorCode);
							}
						} else {
							String str = new String(resp, 0, resp.length);
							
							// Throws JSONException, reported as 1006, when the body is not a JSON
							// array.
							JSONArray jArray = new JSONArray(str);
							
							// Messages are added in the same order as the array.
							List<TrafficMessage> trafficMessages = new LinkedList<TrafficMessage>();
							TrafficMessage trafficMessage;
							
							// Entries that are not JSON objects are skipped, so the list can be
							// shorter than the array. An empty array yields an empty list, which
							// is still reported as success.
							for (int i = 0, len = jArray.length(); i < len; i++) {
								trafficMessage = new TrafficMessage();
								JSONObject object = jArray.optJSONObject(i);
								if (object == null) {
									continue;
								}
								// A missing or null sender or road becomes an empty object. Both
								// are set on the message after TrafficMessage.create builds it.
								UserBrief sender = new UserBrief();
								if (object.has("sender") && !object.isNull("sender")) {
									sender = UserBrief.create(object.getJSONObject("sender"));
								}
								RoadInformation road = new RoadInformation();
								if (object.has("road") && !object.isNull("road")) {
									road = RoadInformation.create(object.getJSONObject("road"));
								}
								
								trafficMessage = TrafficMessage.create(object);
								trafficMessage.setSender(sender);
								trafficMessage.setRoad(road);
								trafficMessages.add(trafficMessage);
							}
							
							if (handler != null) {
								Message msg = new Message();
								msg.what = SUCCESS;
								msg.obj = trafficMessages;
								handler.sendMessage(msg);
							} else {
								_view.syncTrafficMessageSuccess(trafficMessages);
							}

						}
						break;
					// Any status other than 200 is passed on as the failure code.
					default:
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = statusCode;
							handler.sendMessage(msg);
						} else {
							_view.syncTrafficMessageFailed(statusCode);
						}
						break;
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.syncTrafficMessageFailed(1003);
					}

				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.syncTrafficMessageFailed(1002);
					}
				} catch (JSONException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1006;
						handler.sendMessage(msg);
					} else {
						_view.syncTrafficMessageFailed(1006);
					}
				}
			}
		};
		thread.start();
	}
}
