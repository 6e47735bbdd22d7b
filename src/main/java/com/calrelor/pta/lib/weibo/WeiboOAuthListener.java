/*
 * Callback taking the request code, result code and Intent returned by an OAuth activity.
 */
package com.calrelor.pta.lib.weibo;

import android.content.Intent;

public interface WeiboOAuthListener {

	public void onThridOAuthResult(int requestCode, int resultCode, Intent data);
}
