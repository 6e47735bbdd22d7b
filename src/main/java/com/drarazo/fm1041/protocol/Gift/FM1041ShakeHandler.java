/*
 * Sends a shake request to the lottery endpoint for a user and a position on a new background
 * thread, and reports success or failure to an IFM1041ShakeView. The server replies with a plain
 * integer body, where 0 means success and any other value means failure. A Looper given to the
 * constructor routes results through a Handler on that looper's thread; without one, the view is
 * called on the worker thread.
 */
package com.drarazo.fm1041.protocol.Gift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FM1041ShakeHandler {
	/**
	 * x and y are formatted with six decimals under Locale.CHINA, which uses a dot as the
	 * separator, so an x of 1.5 becomes 1.500000.
	 */
	static final String SHAKE_URI = "/lottery?uid=%s&x=%.6f&y=%.6f";

	Handler handler = null;
	protected IFM1041ShakeView _view;
	static final int SUCCESS = 0, FAILED = 1;

	public FM1041ShakeHandler(IFM1041ShakeView view) {
		_view = view;
	}

	/**
	 * Both message types carry their code in arg1, and obj is left unset.
	 */
	public FM1041ShakeHandler(IFM1041ShakeView view, Looper looper) {
		_view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					if (_view != null)
						_view.shakeSuccess(msg.arg1);
					break;

				case FAILED:
					if (_view != null)
						_view.shakeFailed(msg.arg1);
					break;

				default:
					break;
				}

				return true;
			}
		});
	}

	public void shake(final String uid, final double x, final double y) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String uri = String.format(Locale.CHINA, HttpProtocol.SERVICE_HOST + SHAKE_URI, uid, x, y);

				try {
					// Sent as a POST; all parameters travel in the query string and no entity is
					// set.
					HttpPost httpGet = new HttpPost(uri);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpGet);

					int status = httpResponse.getStatusLine().getStatusCode();
					if (status == 200) {
						byte[] responseByte = EntityUtils.toByteArray(httpResponse.getEntity());
						String str = new String(responseByte, 0, responseByte.length);
						// Integer.parseInt needs the whole body to be a number, such as "0";
						// surrounding whitespace or text makes it throw.
						int result = Integer.parseInt(str);

						if (handler != null) {
							Message msg = new Message();
							if (result == 0)
								msg.what = SUCCESS;
							else
								msg.what = FAILED;

							// On this queued path arg1 holds HttpProtocol.getResponseErrorCode for
							// both outcomes, while the direct path below passes result, which is 0
							// there, to shakeSuccess.
							msg.arg1 = HttpProtocol.getResponseErrorCode(httpResponse);

							handler.sendMessage(msg);
						} else {
							if (result == 0) {
								if (_view != null)
									_view.shakeSuccess(result);
							} else {
								if (_view != null)
									_view.shakeFailed(HttpProtocol.getResponseErrorCode(httpResponse));
							}
						}
					} else {
						// A non-200 status is passed through unchanged as the failure code.
						if (handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = status;
							handler.sendMessage(msg);
						} else
							_view.shakeFailed(status);
					}
				} catch (ClientProtocolException e) {
					// ClientProtocolException maps to 1003, while IOException and
					// IllegalArgumentException both map to 1002.
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else
						_view.shakeFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.shakeFailed(1002);
				} catch (IllegalArgumentException e) {
					// also covers a response body that is not a number
					if (handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else
						_view.shakeFailed(1002);
				}
			}
		};

		thread.start();
	}
}
