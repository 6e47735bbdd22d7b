/*
 * Hosts the phone-entry step of registration. It sets the window so the keyboard shows at once and
 * the layout resizes, then inflates the phone layout under the action bar and hands all widget
 * work to Register4Phonelogic.
 */
package com.drarazo.pta;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Register4Phone extends PtaActivity implements
		Register4PhoneMaster {
	static final String TAG = Register4Phone.class.getName();

	private Register4Phonelogic register4PhoneLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // 设置进入时输入法显示,但是窗口大小会调整
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState, R.layout.pta_register_4_phone);

		register4PhoneLogic = new Register4Phonelogic(this);
		register4PhoneLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		// Keeps PtaActivity's default action bar setup and only replaces the title.
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.register_phone_title);
	}
}
