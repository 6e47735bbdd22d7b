/*
 * Web page screen for the user agreement that can hide the action bar's home action. A
 * hindActionBack extra decides this, and when the intent has no extras the action is hidden.
 */
package com.drarazo.pta.more;

import android.os.Bundle;

import com.drarazo.pta.other.WebBrowser;
import com.drarazo.pta.widget.BuActionBar;

public class UserAgreement extends WebBrowser implements UserAgreementMaster {

	private BuActionBar actionBar;
	private ToMainLogic toMainLogic;

	/**
	 * When extras exist but lack the key, Bundle.getBoolean returns false, so the home action
	 * stays.
	 */
	private boolean hindActionBack = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		toMainLogic = new ToMainLogic(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			hindActionBack = getIntent().getExtras().getBoolean(
					"hindActionBack");
		}
		toMainLogic.initUI(hindActionBack);
		if (hindActionBack) {
			actionBar.clearHomeAction();
		}

	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		// Stored so that onCreate can clear the home action; this relies on super.onCreate having
		// called initActionBar first.
		this.actionBar = actionBar;
		super.initActionBar(actionBar);
	}
}
