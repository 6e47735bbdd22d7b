// Stand-in for the WeChat SDK (libammsdk): there is no WeChat app to talk to, so registering always fails.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return id -> false;
	}
}
