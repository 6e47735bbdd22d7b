/*
 * Asks the service to share a navigation route with targets by sending an HTTP PUT with no body,
 * built from a user ID, a route and a target list, on a new thread for each call. The reply body
 * is read as an integer, and 0 means success. Outcomes reach the INavigationShareView through a
 * Handler on the given Looper, or are called directly on the worker thread when no Looper was
 * given.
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

public class NavigationShareHandler {
	
	/**
	 * The slots take, in order, the user ID, the route and the targets. String.format inserts them
	 * verbatim after HttpProtocol.SERVICE_HOST.
	 */
	static final String NAVI_SHARE_URE = "/navigation/%s/share/%s?targets=%s";
	
	static final int SUCCESS = 1;
	static final int FAILED = 2;
	
	/**
	 * Null with the one-argument constructor, in which case callbacks run on the request thread.
	 */
	protected Handler handler;
	
	public NavigationShareHandler(INavigationShareView shareView) {
		_view = shareView;
	}
	
	
	protected INavigationShareView _view;
	
	public NavigationShareHandler(INavigationShareView shareView, Looper looper) {
		_view = shareView;
		handler = new Handler(looper, new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					_view.shareNavigationSuccess();
					break;
				case FAILED:
					_view.shareNavigationFailed(msg.arg1);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	
	public void share(final String uid, final String router, final String targets) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String url = (HttpProtocol.SERVICE_HOST + NAVI_SHARE_URE);
				String uri = String.format(Locale.CHINA, url,uid, router, targets);
				final HttpPut httpput = new HttpPut(uri);
				httpput.setHeader("Accept", "application/json");
				httpput.setHeader("Content-Type",  "application/json;charset=utf-8");
				try {
					final DefaultHttpClient DefaultHttpClient = new DefaultHttpClient();
					HttpResponse response = DefaultHttpClient.execute(httpput);
					int responseCode =response.getStatusLine().getStatusCode();
					// A non-200 status is reported as the failure code without reading the body.
					if(responseCode != HttpStatus.SC_OK) {
						if(handler != null) {
							Message msg = new Message();
							msg.what = FAILED;
							msg.arg1 = responseCode;
							handler.sendMessage(msg);
						} else {
							_view.shareNavigationFailed(responseCode);
						}
						return ;
					}
					
					byte[] responseByte = EntityUtils.toByteArray(response.getEntity());
					String str = new String(responseByte,0,responseByte.length);
					int result;
					// The body is trimmed before parsing, so "0\n" counts as success. An empty or
					// non-numeric body such as "ok" falls back to -1 and is treated as failure.
					try {
						result = Integer.parseInt(str.trim());
					} catch (NumberFormatException e) {
						result = -1;
					}
					if(handler != null) {
						Message msg = new Message();
						// Any non-zero result, such as 5 or -1, reports the code from
						// HttpProtocol.getResponseErrorCode(response), not the parsed number.
						if(result == 0) {
							msg.what = SUCCESS;
						} else {
							msg.what = FAILED;
							msg.arg1 = HttpProtocol.getResponseErrorCode(response);
						}
						handler.sendMessage(msg);
					} else {
						if(result == 0) {
							_view.shareNavigationSuccess();
						} else {
							_view.shareNavigationFailed(HttpProtocol.getResponseErrorCode(response));
						}
					}
				} catch (ClientProtocolException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1003;
						handler.sendMessage(msg);
					} else {
						_view.shareNavigationFailed(1003);
					}
				} catch (IOException e) {
					if(handler != null) {
						Message msg = new Message();
						msg.what = FAILED;
						msg.arg1 = 1002;
						handler.sendMessage(msg);
					} else {
						_view.shareNavigationFailed(1002);
					}
				}
			}
		};
		thread.start();
	}
}
