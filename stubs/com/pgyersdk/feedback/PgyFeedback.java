// Stand-in for the Pgyer feedback SDK: the feedback form is not shown and nothing is sent.
package com.pgyersdk.feedback;

import android.app.Activity;

public class PgyFeedback {

	private static final PgyFeedback INSTANCE = new PgyFeedback();

	public static PgyFeedback getInstance() {
		return INSTANCE;
	}

	public void show(Activity activity, String appId) {
	}
}
