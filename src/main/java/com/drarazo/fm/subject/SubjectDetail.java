/*
 * Shows a web page for one item: onCreate keeps the soft keyboard hidden at start and lets the
 * window resize around it, sets the layout, and passes the intent extras to ProgramDetailLogic,
 * which loads the page. The action bar gets a share button that forwards to the logic's share
 * method.
 */
package com.drarazo.fm.subject;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class SubjectDetail extends PtaActivity implements SubjectDetailMaster{

	private SubjectDetailMaster.ProgramDetailLogic newsDetailLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |  
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initActionBar(savedInstanceState, R.layout.fm_subject_interactive);
		newsDetailLogic = new SubjectDetailMaster.ProgramDetailLogic(this) ;
		// initUI reads its first parameter as the extras Bundle, so it runs only when extras
		// exist.
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			newsDetailLogic.initUI(getIntent().getExtras());
		}
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.addAction(new ShareAction());
		actionBar.setTitle(R.string.main_broad_cast_list);
	}
	
	class ShareAction extends BuActionBar.AbstractAction{

		public ShareAction() {
			super(SubjectDetail.this.getResources().getDrawable(R.drawable.ic_share));
		}

		@Override
		public void performAction(View view) {
			newsDetailLogic.share();
		}
		
	}

}
