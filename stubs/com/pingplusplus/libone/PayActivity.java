// Stand-in for the Ping++ payment screen: it takes no payment and contacts no server; the screen
// finishes at once, cancelled, with pay_result "fail".
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	public static void CallPayActivity(Activity activity, String billJson, String chargeUrl) {
		activity.startActivity(new Intent(activity, PayActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "fail"));
		finish();
	}
}
