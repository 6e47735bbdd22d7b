/*
 * Activity that inflates the fm_action layout through the base class's action bar setup, then
 * hands view wiring to an ActionLogic built around itself; the bar shows the main_activity title.
 */
package com.drarazo.fm.action;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Action extends PtaActivity implements ActionMaster {

	private ActionLogic actionLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.fm_action);
		actionLogic = new ActionLogic(this);
		actionLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar ab) {
		super.initActionBar(ab);
		ab.setTitle(R.string.main_activity);
	}

}
