/*
 * Hosts the generic report screen. The report type, level and title come from the launch extras
 * and are applied by OtherLogic, which also owns the location updates started here and stopped in
 * onDestroy.
 */
package com.drarazo.pta.report;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.ActionBarSetMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Report4Other extends PtaActivity implements Report4OtherMaster,ActionBarSetMaster {

	private OtherLogic otherLogic;
	private ActionBarSetLogic actionBarSetLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actionBarSetLogic = new ActionBarSetLogic(this) ;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initActionBar(savedInstanceState, R.layout.pta_report_4_other);
		otherLogic = new OtherLogic(this, new OtherViewHolder());
		// Missing extras become an empty Bundle, so initUI reads defaults instead of receiving
		// null.
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		otherLogic.initUI(extras != null ? extras : new Bundle());
		otherLogic.registerLocation();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		actionBarSetLogic.setCloseActionBar(actionBar);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		otherLogic.unregisterLocation();
	}
}
