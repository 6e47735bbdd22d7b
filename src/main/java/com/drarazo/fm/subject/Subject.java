/*
 * Sets up a screen with the fm_subject layout and a fixed action bar title, then builds
 * SubjectLogic on this activity and calls its initUI with no arguments.
 */
package com.drarazo.fm.subject;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Subject extends PtaActivity implements SubjectMaster{

	private SubjectLogic programLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.fm_subject);
		programLogic  = new SubjectLogic(this);
		programLogic.initUI();
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.main_broad_cast_list);
	}

}
