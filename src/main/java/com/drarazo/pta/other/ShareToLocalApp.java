/*
 * Share-to-app screen: it sets the share layout, keeps the action bar it receives, and when extras
 * exist replaces the default title with the title extra and passes the text extra to Logic.initUI.
 */
package com.drarazo.pta.other;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class ShareToLocalApp extends PtaActivity implements ShareToLocalAppMaster {
	
	private BuActionBar actionBar ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initActionBar(savedInstanceState, R.layout.pta_share_app);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// This uses the actionBar field, which is assigned only in the initActionBar override.
			actionBar.setTitle(getIntent().getExtras().getString("title"));
			new Logic(this, new ViewHolder()).initUI(getIntent().getExtras().getString("text")) ;
		}
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		this.actionBar = actionBar ;
		actionBar.setTitle(R.string.os_share_app);
	}
	
}
