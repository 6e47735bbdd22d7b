/*
 * Hosts the congestion report screen: onCreate sets the layout and title, hands the launch extras
 * to CongestionLogic, then starts location updates, which onDestroy stops again.
 */
package com.drarazo.pta.report;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.ActionBarSetMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Report4Congestion extends PtaActivity implements Report4CongestionMaster,ActionBarSetMaster {

	private CongestionLogic logic;
	private ActionBarSetLogic actionBarSetLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actionBarSetLogic = new ActionBarSetLogic(this) ;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initActionBar(savedInstanceState, R.layout.pta_report_4_congestion);
		logic = new CongestionLogic(this, new CongestionViewHolder());

		// A missing Intent or missing extras is replaced by an empty Bundle, so initUI always
		// receives a non-null first argument.
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		logic.initUI(extras != null ? extras : new Bundle());
		// Must follow initUI, because the report logic it delegates to is created there.
		logic.registerLocation();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		actionBarSetLogic.setCloseActionBar(actionBar);
		actionBar.setTitle(R.string.traffic_menu_report);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logic.unregisterLocation();
	}
}
