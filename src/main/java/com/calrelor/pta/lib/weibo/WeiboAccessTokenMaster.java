/*
 * Callback for token requests: success receives the response body, and error receives an error
 * string.
 */
package com.calrelor.pta.lib.weibo;

public interface WeiboAccessTokenMaster {

	public interface WeiboAccessTokenListener {
		public void onSuccess(String result);

		public void onError(String error);
	}
}
