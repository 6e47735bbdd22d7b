// Stand-in for the Sina Weibo Android SDK 2.x: holds a token the caller was given; it makes none itself.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private final String token;
	private long expiresAt;

	/**
	 * expiresIn is the lifetime in seconds from now; a value that is not a number leaves the token expired.
	 */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		token = accessToken;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresAt = 0;
		}
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
	}
}
