/*
 * Sends a "praise" for one traffic message to the service and reports the outcome to an
 * ITrafficMessagePraiseView. evaluate runs the HTTP POST on a new thread. The result goes through
 * a Handler bound to a looper when the two-argument constructor built one, or else straight to the
 * view from that worker thread. Both paths use the SUCCESS/FAILED codes, and a failure carries its
 * code in msg.arg1.
 */
package com.drarazo.pta.Protocol.Message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TrafficMessagePraiseHandler {
	/**
	 * The message id fills the first placeholder and the uid the second; the result is appended to
	 * HttpProtocol.SERVICE_HOST.
	 */
	static final String TRAFFIC_PRAISE_URI = "/message/%s/praise?uid=%s";

	static final int SUCCESS = 1;
	static final int FAILED = 2;

	protected ITrafficMessagePraiseView _view;
	protected Handler handler = null;

	/**
	 * With this constructor handler stays null, so evaluate delivers every result to the view on
	 * its worker thread.
	 */
	public TrafficMessagePraiseHandler(ITrafficMessagePraiseView view) {
		this._view = view;
	}

	public TrafficMessagePraiseHandler(ITrafficMessagePraiseView view,
			Looper looper) {
		_view = view;
		// Callbacks are delivered on the given looper.
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null) {
						_view.praiseMessageSuccess();
					}
					break;
				case FAILED:
					if (_view != null) {
						_view.praiseMessageFailed(msg.arg1);
					}
					break;
				}

				return true;
			}
		});
	}

	/**
	 * Returns at once. Each call starts its own thread and request, so results of overlapping
	 * calls may arrive in any order.
	 */
	public void evaluate(final String uid, final String messageId) {

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					String uri_str = String.format(HttpProtocol.SERVICE_HOST
							+ TRAFFIC_PRAISE_URI, messageId, uid);
					// The POST carries no body; the message and the user are identified only by
					// the path and the query.
					HttpPost httpPost = new HttpPost(uri_str);
					// 接受服务端返回的数据类型
					httpPost.setHeader("Accept", "application/json");
					// 发送至服务端的数据类型
					httpPost.setHeader("Content-Type",
							"application/json;charset=utf-8");

					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(httpPost);

					int statusCode = response.getStatusLine().getStatusCode();
					switch (statusCode) {
					case HttpStatus.SC_OK:

						byte[] resp = EntityUtils.toByteArray(response
								.getEntity());
						// A 200 with an empty body counts as a failure, and its code comes from
						// HttpProtocol.getResponseErrorCode rather than from the status.
						if (resp.length == 0) {
							int errorCode = HttpProtocol
									.getResponseErrorCode(response);

							if (handler != null) {
								Message msg = new Message();
								msg.what = FAILED;
								msg.arg1 = errorCode;
								handler.sendMessage(msg);
							} else {
								_view.praiseMessageFailed(errorCode);
							}

						} else {
							// Decoded with the platform default charset.
							String str = new String(resp, 0, resp.length);
							// The body is an integer, surrounding whitespace allowed. 0 means
							// success; any other value, or a body that is not an integer, fails
							// with the response's error code.
							int praise;
							try {
								praise = Integer.parseInt(str.trim());
							} catch (NumberFormatException e) {
								praise = -1;
							}

							if (handler != null) {
								Message msg = new Message();
								if ( praise==0) {
									msg.what = SUCCESS;
								} else {
									msg.what = FAILED;
									msg.arg1 = HttpProtocol
											.getResponseErrorCode(response);
								}
								handler.sendMessage(msg);
							} else {
								if (praise==0) {
									_view.praiseMessageSuccess();
								} else {
									_view.praiseMessageFailed(HttpProtocol
											.getResponseErrorCode(response));
								}
							}
						}
						break;
					// Any status other than 200 is reported as a failure whose code is the HTTP
					// status itself, for example 404.
					default:
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = statusCode;
							handler.sendMessage(msg);
						} else {
							_view.praiseMessageFailed(statusCode);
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
						_view.praiseMessageFailed(1003);
					}

				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.praiseMessageFailed(1002);
					}
				}
			}
		};
		thread.start();
	}
}
