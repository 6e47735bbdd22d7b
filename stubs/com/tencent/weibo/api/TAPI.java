// Stand-in for the Tencent Weibo Java SDK: the Tencent Weibo service can't be reached, so every post
// fails with an IOException and nothing is sent.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.IOException;

public class TAPI {

	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 o, String format, String content, String clientIp, String lon, String lat,
			String syncFlag) throws Exception {
		throw new IOException("tencent weibo unavailable");
	}

	public String addPic(OAuthV2 o, String format, String content, String clientIp, String lon, String lat,
			String picPath, String syncFlag) throws Exception {
		throw new IOException("tencent weibo unavailable");
	}
}
