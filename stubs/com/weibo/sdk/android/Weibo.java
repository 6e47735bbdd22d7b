// Stand-in for the Sina Weibo Android SDK 2.x: keeps the app key and redirect URL the app registers.
package com.weibo.sdk.android;

public class Weibo {

	private static String appKey;
	private static String redirectUrl;

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		Weibo.appKey = appKey;
		Weibo.redirectUrl = redirectUrl;
		return new Weibo();
	}

	public static String getApp_key() {
		return appKey;
	}

	public static String getRedirecturl() {
		return redirectUrl;
	}
}
