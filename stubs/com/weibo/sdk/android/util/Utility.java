// Stand-in for the Sina Weibo Android SDK 2.x: URL encoding and parsing of request and redirect parameters.
package com.weibo.sdk.android.util;

import android.net.Uri;
import android.os.Bundle;

import com.weibo.sdk.android.WeiboParameters;

import java.util.Map;

public class Utility {

	/**
	 * Gives "k1=v1&k2=v2" with keys and values URL-encoded; null values become "".
	 */
	public static String encodeUrl(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Reads the parameters of both the query and the fragment of url; the fragment wins on a repeated key.
	 */
	public static Bundle parseUrl(String url) {
		Bundle b = new Bundle();
		Uri uri = Uri.parse(url);
		decode(uri.getEncodedQuery(), b);
		decode(uri.getEncodedFragment(), b);
		return b;
	}

	private static void decode(String s, Bundle b) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				b.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
	}
}
