// Stand-in for the Sina Weibo Android SDK 2.x: an error the Weibo service or the SDK reports.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, int statusCode) {
		super(message);
	}
}
