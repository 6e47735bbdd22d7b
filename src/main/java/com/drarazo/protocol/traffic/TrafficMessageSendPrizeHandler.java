/*
 * Posts a traffic report that can earn a prize. The report travels in the query string of an HTTP
 * POST made on a new background thread, and the JSON reply is parsed into a PrizeRecord. Both send
 * overloads end in onSuccess or onFailed. Those two call the listener directly on the worker
 * thread when no looper was given, or post a Message so the listener runs on the looper's thread.
 * tmpId is passed through unchanged so the caller can match each result to its request.
 */
package com.drarazo.protocol.traffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drarazo.fm.protocol.prize.PrizeRecord;
import com.drarazo.protocol.HttpProtocol;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//用于发布路况信息 带奖品
public class TrafficMessageSendPrizeHandler {

	/**
	 * The argument order in both send methods must match these specifiers. Locale.US keeps a dot
	 * as the decimal separator for %.6f, so x 116.4 becomes "116.400000". text, roadName and
	 * direction are URL-encoded before insertion, and the other string values are inserted as
	 * given.
	 */
	static final String URI = "/traffic/envelope/message/v2?uid=%s&type=%d&text=%s&x=%.6f&y=%.6f&axis=%d&roadid=%s&roadname=%s&direction=%s&expired=%d&image=%s&audio=%s&term=%d&msgType=%d&msgTip=%s&speech=%s&v=%s&ptype=%s";

	protected TrafficMessageSendPrizeListener _listener;
	/**
	 * Stays null for the one-argument constructor; that null is what routes results straight to
	 * the listener.
	 */
	protected Handler handler = null;

	/**
	 * With this constructor the listener's callbacks run on the request's worker thread, not the
	 * caller's thread.
	 */
	public TrafficMessageSendPrizeHandler(TrafficMessageSendPrizeListener listener) {
		this._listener = listener;
	}

	/**
	 * Results are posted to the given looper, so the listener runs on its thread. what 0 carries
	 * a PrizeRecord in obj; what 1 is a failure with the error code in arg1. arg2 carries tmpId in
	 * both cases.
	 */
	public TrafficMessageSendPrizeHandler(TrafficMessageSendPrizeListener listener, Looper looper) {
		this._listener = listener;
		this.handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (_listener != null) {
						_listener.sendTrafficMessageSuccess(msg.arg2, (PrizeRecord)msg.obj);
					}
					break;
				case 1:
					if (_listener != null) {
						_listener.sendTrafficMessageFailed(msg.arg2, msg.arg1);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The failed path has the same shape. In both, a null listener silently drops the result on
	 * the direct path.
	 */
	public void onSuccess(int tmpId, PrizeRecord mesage) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg2 = tmpId;
			msg.obj = mesage;
			handler.sendMessage(msg);
		} else {
			if (this._listener != null) {
				_listener.sendTrafficMessageSuccess(tmpId, mesage);
			}
		}
	}

	public void onFailed(int tmpId, int errorcode) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = tmpId;
			msg.arg1 = errorcode;
			handler.sendMessage(msg);
		} else {
			if (this._listener != null) {
				this._listener.sendTrafficMessageFailed(tmpId, errorcode);
			}
		}
	}

	/**
	 * Returns at once and starts one thread per call. timeoutMilliSecs bounds both the connection
	 * and each socket read.
	 */
	public void sendTrafficMessagePrize(final int tmpId, final String uid,
			final int type, final String image, final String audio,
			final String text, final double x, final double y,
			final int axis, final String roadId, final String roadName,
			final String direction, final int expired, final int term,
			final int timeoutMilliSecs, final String ptype) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = null;

				// If encoding throws, the unencoded text is kept and only a log line is written.
				String encodeTxt = text;
				try {
					encodeTxt = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("sendTrafficMessage", e.getMessage());
				}

				String encodeRoadName = roadName;
				try {
					encodeRoadName = URLEncoder.encode(roadName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("sendTrafficMessage", e.getMessage());
				}

				String encodeRoadDirection = direction;
				try {
					encodeRoadDirection = URLEncoder.encode(direction, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("sendTrafficMessage", e.getMessage());
				}

				// The template has 18 specifiers. Removing the msgType, msgTip and speech
				// parameters leaves 15, which matches the 15 arguments passed here: uid through
				// term, then Version and ptype.
				uri = String.format(Locale.US, HttpProtocol.RadioHost + URI.replace("&msgType=%d&msgTip=%s&speech=%s", ""), uid, type,
						encodeTxt, x, y, axis, roadId, encodeRoadName,
						encodeRoadDirection, expired, image, audio, term,
						HttpProtocol.Version,ptype);

				HttpPost httpPost = new HttpPost(uri);
				httpPost.setHeader("Accept", "application/json");
				// All data is in the URL; no request entity is set, despite the JSON content type.
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutMilliSecs);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutMilliSecs);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					int sc = httpResponse.getStatusLine().getStatusCode();
					// Any status other than 200 is reported with the HTTP status itself as the
					// error code, so a 404 reaches the listener as 404.
					if (sc != HttpStatus.SC_OK) {
						onFailed(tmpId, sc);
					} else {
						byte[] resultByte = EntityUtils.toByteArray(httpResponse.getEntity());
						// A 200 with an empty body takes its error code from
						// HttpProtocol.getResponseErrorCode instead of the status.
						if (resultByte.length<=0) {
							int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
							onFailed(tmpId, errorCode);
						}else {
							String result = new String(resultByte);
							// A body that is not a JSON object throws JSONException here and ends
							// as error 1003.
							JSONObject jsonTraffic = new JSONObject(result);
							if (jsonTraffic != null) {
								PrizeRecord trafficPrizeRecord = new PrizeRecord(jsonTraffic);
								onSuccess(tmpId, trafficPrizeRecord);	
							}
						}
					}
				} catch (ClientProtocolException e) {
					Log.e("syncAction", e.getMessage());
					onFailed(tmpId, 1003);
				} catch (IOException e) {
					Log.e("syncAction", String.valueOf(e.getMessage()));
					onFailed(tmpId, 1002);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailed(tmpId, 1003);
				}
			}
		};
		thread.start();
	}
	
	
		/**
		 * Same request flow as the overload above, but all 18 specifiers are filled. msgType,
		 * msgTip and speech sit between term and Version, and msgTip and speech are inserted
		 * without URL encoding.
		 */
		public void sendTrafficMessagePrize(final int tmpId, final String uid,
				final int type, final String image, final String audio,
				final String text, final double x, final double y,
				final int axis, final String roadId, final String roadName,
				final String direction, final int expired, final int term,
				final int timeoutMilliSecs, final int msgType, final String msgTip, final String speech,
				final String ptype) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					String uri = null;

					String encodeTxt = text;
					try {
						encodeTxt = URLEncoder.encode(text, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Log.e("sendTrafficMessage", e.getMessage());
					}

					String encodeRoadName = roadName;
					try {
						encodeRoadName = URLEncoder.encode(roadName, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Log.e("sendTrafficMessage", e.getMessage());
					}

					String encodeRoadDirection = direction;
					try {
						encodeRoadDirection = URLEncoder.encode(direction, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Log.e("sendTrafficMessage", e.getMessage());
					}

					uri = String.format(Locale.US, HttpProtocol.RadioHost + URI, uid, type,
							encodeTxt, x, y, axis, roadId, encodeRoadName,
							encodeRoadDirection, expired, image, audio, term,
							msgType,msgTip,speech,HttpProtocol.Version,ptype);

					HttpPost httpPost = new HttpPost(uri);
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-Type", "application/json;charset=utf-8");

					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutMilliSecs);
						HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutMilliSecs);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						int sc = httpResponse.getStatusLine().getStatusCode();
						if (sc != HttpStatus.SC_OK) {
							onFailed(tmpId, sc);
						} else {
							byte[] resultByte = EntityUtils.toByteArray(httpResponse.getEntity());
							if (resultByte.length<=0) {
								int errorCode = HttpProtocol.getResponseErrorCode(httpResponse);
								onFailed(tmpId, errorCode);
							}else {
								String result = new String(resultByte);
								JSONObject jsonTraffic = new JSONObject(result);
								if (jsonTraffic != null) {
									PrizeRecord trafficPrizeRecord = new PrizeRecord(jsonTraffic);
									onSuccess(tmpId, trafficPrizeRecord);	
								}
							}
						}
					} catch (ClientProtocolException e) {
						Log.e("syncAction", e.getMessage());
						onFailed(tmpId, 1003);
					} catch (IOException e) {
						Log.e("syncAction", String.valueOf(e.getMessage()));
						onFailed(tmpId, 1002);
					} catch (JSONException e) {
						e.printStackTrace();
						onFailed(tmpId, 1003);
					}
				}
			};
			thread.start();
		}

}
