// Stand-in for the Sina Weibo Android SDK 2.x: outcome of an API request.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {

	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream baos);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
