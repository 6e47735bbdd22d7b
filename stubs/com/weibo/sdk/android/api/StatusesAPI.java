// Stand-in for the Sina Weibo Android SDK 2.x: the Weibo service can't be reached, so every post fails
// with an IOException and nothing is sent.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken token) {
	}

	/**
	 * The listener is called at once on the caller's thread, whereas the SDK calls it later from
	 * its own request thread.
	 */
	public void update(String status, String lat, String lon, RequestListener listener) {
		listener.onIOException(new IOException("weibo unavailable"));
	}

	public void upload(String status, String file, String lat, String lon, RequestListener listener) {
		listener.onIOException(new IOException("weibo unavailable"));
	}

	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon, RequestListener listener) {
		listener.onIOException(new IOException("weibo unavailable"));
	}
}
