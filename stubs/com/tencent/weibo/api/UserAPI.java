// Stand-in for the Tencent Weibo Java SDK: the Tencent Weibo service can't be reached, so the profile
// request fails with an IOException.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.IOException;

public class UserAPI {

	public UserAPI(String oauthVersion) {
	}

	public String info(OAuthV2 o, String format) throws Exception {
		throw new IOException("tencent weibo unavailable");
	}

	public void shutdownConnection() {
	}
}
