/*
 * Hosts the read-only profile screen: onCreate inflates the layout with the action bar, then hands
 * the intent extras to Logic, which does all lookups, display and click handling.
 */
package com.drarazo.pta.user;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class UserShower extends PtaActivity implements UserShowerMaster {

	private Logic logic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.pta_user_shower);
		logic = new Logic(this,new ViewHolder());
		// Without extras initUI never runs, so the views stay unbound and no clicks are wired.
		if(getIntent()!=null&&getIntent().getExtras()!=null)
		   logic.initUI(getIntent().getExtras());
	}
 
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.user_shower_title);
	}

}
