/*
 * Activity that shows the app update screen: it sets the update layout, hands the launch extras to
 * AppUpdateLogic, and shows a back action only when extras exist and hasBack is not false.
 */
package com.drarazo.pta.other;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

@SuppressLint("HandlerLeak")
public class AppUpdate extends PtaActivity implements AppUpdateMaster {
	
	private AppUpdateLogic appUpdateLogic ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initActionBar(savedInstanceState, R.layout.pta_app_update);
		appUpdateLogic = new AppUpdateLogic(this);
		// An empty Bundle stands in when there are no extras, so initUI always gets a non-null
		// params[0].
		Bundle bunde = new Bundle() ;
		if (getIntent() != null && getIntent().getExtras() != null) {
			bunde = getIntent().getExtras() ;
		}
		appUpdateLogic.initUI(bunde);
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		// hasBack defaults to true, but without extras the back setup is skipped; the title is set
		// in every case.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getBooleanExtra("hasBack", true)) {
			super.initActionBar(actionBar);
		}
		actionBar.setTitle(R.string.update_title);
	}

}
