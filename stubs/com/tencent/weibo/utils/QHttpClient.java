// Stand-in for the Tencent Weibo Java SDK: its HTTP client. The stand-in opens no connection, so there is none to shut.
package com.tencent.weibo.utils;

public class QHttpClient {

	public void shutdownConnection() {
	}
}
