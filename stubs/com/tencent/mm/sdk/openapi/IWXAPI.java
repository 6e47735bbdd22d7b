// Stand-in for the WeChat SDK (libammsdk): the API handle of the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}
