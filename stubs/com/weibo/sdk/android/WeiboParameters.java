// Stand-in for the Sina Weibo Android SDK 2.x: request parameters in the order they are added.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {

	public void add(String key, String value) {
		put(key, value);
	}
}
