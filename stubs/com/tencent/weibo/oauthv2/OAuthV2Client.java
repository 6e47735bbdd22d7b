// Stand-in for the Tencent Weibo Java SDK (OAuth 2): builds the implicit-grant URL and reads the
// redirect's parameters; it contacts no server.
package com.tencent.weibo.oauthv2;

import android.net.Uri;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV2Client {

	private static final QHttpClient CLIENT = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return CLIENT;
	}

	public static String generateImplicitGrantUrl(OAuthV2 o) {
		return "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=" + Uri.encode(o.clientId)
				+ "&response_type=token&redirect_uri=" + Uri.encode(o.redirectUri);
	}

	/**
	 * Reads "access_token=..&expires_in=..&openid=..&openkey=.." into o and keeps the whole string as
	 * its msg. False when no access_token is given.
	 */
	public static boolean parseAccessTokenAndOpenId(String response, OAuthV2 o) {
		o.msg = response;
		for (String pair : response.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq), value = Uri.decode(pair.substring(eq + 1));
			if ("access_token".equals(key)) {
				o.accessToken = value;
			} else if ("expires_in".equals(key)) {
				o.expiresIn = value;
			} else if ("openid".equals(key)) {
				o.openid = value;
			} else if ("openkey".equals(key)) {
				o.openkey = value;
			}
		}
		return o.accessToken != null && o.accessToken.length() > 0;
	}
}
