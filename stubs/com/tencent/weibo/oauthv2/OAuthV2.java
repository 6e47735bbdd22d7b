// Stand-in for the Tencent Weibo Java SDK (OAuth 2): the client's settings and the token fields the
// caller sets or the redirect carries; it makes no token itself.
package com.tencent.weibo.oauthv2;

public class OAuthV2 {

	String redirectUri;
	String clientId;
	String clientSecret;
	String accessToken;
	String expiresIn;
	String openid;
	String openkey;
	String msg = "";

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String s) {
		clientId = s;
	}

	public void setClientSecret(String s) {
		clientSecret = s;
	}

	public void setAccessToken(String s) {
		accessToken = s;
	}

	public void setExpiresIn(String s) {
		expiresIn = s;
	}

	public void setOpenid(String s) {
		openid = s;
	}

	/**
	 * The whole parameter string of the last redirect parsed, "" before one.
	 */
	public String getMsg() {
		return msg;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOpenkey() {
		return openkey;
	}
}
