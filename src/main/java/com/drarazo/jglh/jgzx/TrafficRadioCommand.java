/*
 * A static help screen that only inflates its layout and closes, returning no result, when the
 * dismiss view is tapped.
 */
package com.drarazo.jglh.jgzx;

import android.os.Bundle;
import android.view.View;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.pta.R;

/**
 * The shake button's screen of the live radio: it tells how to take part by shaking; a tap closes it.
 */
public class TrafficRadioCommand extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.help_popup_window_shakeinfo, false);
		findViewById(R.id.dialog_dis_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
