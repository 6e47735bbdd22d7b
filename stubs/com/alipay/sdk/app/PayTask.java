// Stand-in for the Alipay SDK: there is no Alipay to pay through, so every order comes back unpaid
// (resultStatus 4000, payment failed). Nothing is charged or sent.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={4000};memo={payment unavailable};result={}";
	}
}
