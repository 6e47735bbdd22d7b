/*
 * Hosts one subject's interactive screen and its action bar. onCreate hides the keyboard at start,
 * creates the voice toggle logic, sets the layout and hands the intent extras to InteractiveLogic,
 * which also receives activity results and has its sync cancelled on destroy. The action bar shows
 * the subject name, the voice toggle and, when the showOlds extra is true, a button that opens
 * PriorPeriodSubjects for the same program.
 */
package com.drarazo.fm.subject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.app.VoiceToggerMaster;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.misc.StartHelper;

public class SubjectInteractive extends PtaActivity implements SubjectInteractiveMaster,VoiceToggerMaster{
	
	private SubjectInteractiveMaster.InteractiveLogic interactiveLogic;
	private VoiceToggerLogic voiceToggerLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |  
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Created before the action bar set-up, since the initActionBar override below reads
		// getVoiceToggerAction from it.
		voiceToggerLogic = new VoiceToggerLogic(this);
		initActionBar(savedInstanceState, R.layout.fm_subject_interactive);
		interactiveLogic = new SubjectInteractiveMaster.InteractiveLogic(this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			interactiveLogic.initUI(getIntent().getExtras());
		}
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitleRelativeLocation();
		actionBar.addAction(voiceToggerLogic.getVoiceToggerAction());
		Bundle bundle = new Bundle();
		if (getIntent() != null && getIntent().getExtras() != null) {
			bundle = getIntent().getExtras();
			actionBar.setTitle(bundle.getString("subject_name"));
			// getBoolean yields false when showOlds is absent, and PriorPeriodSubjects sets it
			// false when opening a subject, so the button is not offered from that list.
			if (bundle.getBoolean("showOlds")) {
				actionBar.addAction(new PriorPeriodSubjectAction(bundle.getString("program_id"),bundle.getString("program_name"),bundle.getLong("subject_time")));
			}
			
		}
	}
	

	@Override
	public int getStreamType() {
		return voiceToggerLogic.getStreamType();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		interactiveLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		interactiveLogic.cancelSync();
	}

	/**
	 * Carries program id, name and start time into PriorPeriodSubjects under the keys that screen
	 * reads.
	 */
	class PriorPeriodSubjectAction extends BuActionBar.AbstractAction {
		private String program_name = "",program_id = "";
		private long subject_time = 0;
		private PriorPeriodSubjectAction(String program_id,String program_name,long subject_time) {
			super(SubjectInteractive.this.getString(R.string.fm_subject_olds));
			this.program_name = program_name;
			this.program_id = program_id;
			this.subject_time = subject_time;
		}

		@Override
		public void performAction(View view) {
			Intent intent = new Intent(SubjectInteractive.this,PriorPeriodSubjects.class);
			Bundle bundle = new Bundle();
			bundle.putString("program_id", program_id);
			bundle.putString("program_name", program_name);
			bundle.putLong("subject_time", subject_time);
			intent.putExtras(bundle);
			StartHelper.startActivity(SubjectInteractive.this, intent);
		}
	}

}
