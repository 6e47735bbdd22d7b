/*
 * Activity that shows the list of promoted apps. It keeps the keyboard hidden, lets the window
 * resize, sets the pta_spread_app layout and hands the list to MutilMessageLogic.
 */
package com.drarazo.pta.more;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class SpreadApp extends PtaActivity implements SpreadAppMaster {

	private MutilMessageLogic mutilMessageLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initActionBar(savedInstanceState, R.layout.pta_spread_app);

		// The logic looks up R.id.common_listView, so it is created only after the layout has been
		// passed to initActionBar.
		mutilMessageLogic = new MutilMessageLogic(this);
		mutilMessageLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.os_spread_app);
	}
}
