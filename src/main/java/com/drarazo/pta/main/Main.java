/*
 * Main screen activity that hands its work to a MainLogic. onCreate sets the layout, builds the
 * logic, binds its views and starts the periodic syncs. onResume refreshes the screen,
 * onActivityResult forwards results to the logic, and onDestroy stops the syncs.
 */
package com.drarazo.pta.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;

/**
 * @描述 :主页面
 * 
 */
public class Main extends PtaActivity implements MainMaster {

	private MainLogic mainLogic = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before MainLogic.initUI, because initUI looks up its views in
		// this activity by id.
		initActionBar(savedInstanceState, R.layout.pta_main);
		mainLogic = new MainLogic(this);
		mainLogic.initUI();
		mainLogic.startSyncNewsFlash();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDownListener(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mainLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainLogic.updateUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainLogic.stopSyncNewsFlash();
	}
}
