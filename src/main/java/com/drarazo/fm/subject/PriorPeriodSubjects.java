/*
 * Shows the earlier subjects of one program: onCreate sets the layout and hands the program id,
 * name and start time from the launching intent to PriorPeriodSubjectsLogic, which loads and lists
 * them.
 */
package com.drarazo.fm.subject;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class PriorPeriodSubjects extends PtaActivity implements PriorPeriodSubjectsMaster{
	
	private PriorPeriodSubjectsLogic newsLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.fm_prior_period_subjects);
		newsLogic = new PriorPeriodSubjectsLogic(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras(); 
			// getLong yields 0 when the key is absent, while a missing string arrives as null and
			// makes initUI fall back to its defaults.
			newsLogic.initUI(bundle.getString("program_id"),bundle.getString("program_name"),bundle.getLong("subject_time"));
		}
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		if (getIntent() != null && getIntent().getExtras() != null) {
			actionBar.setTitle(getString(R.string.fm_subject_olds_title,getIntent().getExtras().getString("program_name")));
		}else{
			actionBar.setTitle(R.string.fm_subject_olds);
		}
	}

}
