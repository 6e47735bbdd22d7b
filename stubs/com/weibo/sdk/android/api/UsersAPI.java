// Stand-in for the Sina Weibo Android SDK 2.x: the Weibo service can't be reached, so the profile request
// fails with an IOException.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class UsersAPI {

	public UsersAPI(Oauth2AccessToken token) {
	}

	/**
	 * Calls the listener at once on the caller's thread.
	 */
	public void show(String uid, RequestListener listener) {
		listener.onIOException(new IOException("weibo unavailable"));
	}
}
