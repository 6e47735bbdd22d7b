// Stand-in for the Sina Weibo Android SDK 2.x: a page load error on the authorize page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	public WeiboDialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
