/*
 * Ends a navigation by sending a PUT to the navigation service on a new background thread for each
 * call, then reports the outcome to an INavigationStopView. A 200 reply counts as success only
 * when its body parses to the integer 0. Any other status, a non-zero or unparsable body, or an
 * HTTP or I/O exception becomes a failure with an int code. With a Looper, results are posted as
 * Messages to that Looper's thread; without one, the view is called directly on the worker thread.
 */
package com.drarazo.pta.Protocol.Navigation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarazo.pta.Protocol.HttpProtocol;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NavigationStopHandler {
	/**
	 * Filled with uid and then router, and appended to HttpProtocol.SERVICE_HOST; for example, uid
	 * "u1" and router "r2" give SERVICE_HOST + "/navigation/u1/navigated/r2".
	 */
	static final String NAVI_STOP_URI = "/navigation/%s/navigated/%s";
	
	/**
	 * These are the Message.what values the callback switches on; any other value is ignored but
	 * still returns true.
	 */
	static final int NAVIGATE_STOP_SUCCESS = 1;
	static final int NAVIGATE_STOP_FAILED = 2;

	protected INavigationStopView _view = null;
	/**
	 * Stays null with the one-argument constructor, which makes the worker thread call the view
	 * directly.
	 */
	protected Handler handler = null;

	public NavigationStopHandler(INavigationStopView view) {
		this._view = view;
	}

	public NavigationStopHandler(INavigationStopView view, final Looper looper) {
		this._view = view;
		handler = new Handler(looper, new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case NAVIGATE_STOP_SUCCESS:
					_view.stopNavigationSuccess();
					break;
				case NAVIGATE_STOP_FAILED:
					_view.stopNavigationFailed(msg.arg1);
					break;
				}
				return true;
			}
		});
	}

	public void stop(final String uid, final String router) {

		Thread thread = new Thread() {
			public void run() {
				String uri = String.format(Locale.CHINA,
						HttpProtocol.SERVICE_HOST + NAVI_STOP_URI, uid, router);

				HttpPut httpPut = new HttpPut(uri);

				httpPut.setHeader("Accept", "application/json");
				httpPut.setHeader("Content-Type",
						"application/json;charset=utf-8");

				Message msg;
				try {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPut);
					int stateCode = httpResponse.getStatusLine().getStatusCode();

					if (stateCode == HttpStatus.SC_OK) {

						// The response body is a result code; 0 means success.
						byte[] resBytes = EntityUtils.toByteArray(httpResponse.getEntity());
						String resMsg = new String(resBytes, 0, resBytes.length);
						int resCode;
						try {
							resCode = Integer.parseInt(resMsg.trim());
						} catch (NumberFormatException e) {
							// An unreadable body is treated as a non-zero result.
							resCode = -1;
						}
						// Trimming lets surrounding whitespace pass, so a body of " 0\n" becomes
						// "0" and succeeds, while "abc" falls back to -1 and fails.
						if (handler != null) {
							msg = new Message();
							if(resCode == 0)
								msg.what = NAVIGATE_STOP_SUCCESS;
							else
							{
								msg.what = NAVIGATE_STOP_FAILED;
								msg.arg1 = HttpProtocol.getResponseErrorCode(httpResponse);
							}
							handler.sendMessage(msg); 
						}else {
							if(resCode == 0)
								_view.stopNavigationSuccess();
							else
								_view.stopNavigationFailed(HttpProtocol.getResponseErrorCode(httpResponse));
						}

					} else {
						if (handler != null) {
							msg = new Message();
							msg.what = NAVIGATE_STOP_FAILED;
							// A non-200 status is itself the failure code, so a 404 reply reports
							// 404.
							msg.arg1 = stateCode;
							handler.sendMessage(msg); 
						}else
							_view.stopNavigationFailed(stateCode);
					}

				} catch (ClientProtocolException e) {
					if (handler != null) {
						msg = new Message();
						msg.what = NAVIGATE_STOP_FAILED;
						// ClientProtocolException extends IOException and is caught first, so it
						// keeps code 1003 rather than falling into the 1002 branch.
						msg.arg1 = 1003;
						handler.sendMessage(msg); 
					}else
						_view.stopNavigationFailed(1003);
				} catch (IOException e) {
					if (handler != null) {
						msg = new Message();
						msg.what = NAVIGATE_STOP_FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg); 
					}else
						_view.stopNavigationFailed(1002);

				}

			}
		};

		// Returns at once; the result reaches the caller only through the view.
		thread.start();

	}

}
