// Stand-in for the Zhuge analytics SDK: init records nothing and reports nothing.
package com.zhuge.analysis.stat;

import android.content.Context;

public class ZhugeSDK {

	private static final ZhugeSDK INSTANCE = new ZhugeSDK();

	public static ZhugeSDK getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
	}
}
