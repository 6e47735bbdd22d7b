// Stand-in for the Pgyer feedback SDK: shaking opens no feedback form and nothing is sent.
package com.pgyersdk.feedback;

import android.content.Context;

public class PgyFeedbackShakeManager {

	public static void register(Context context, String appId) {
	}

	public static void unregister() {
	}
}
