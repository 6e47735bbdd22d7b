/*
 * Activity for one action's detail: it keeps the soft keyboard hidden with the window resizing for
 * it, inflates fm_action_detail, and passes the serialized action found under the "fm1041Action"
 * extra to ActionDetailLogic.initUI.
 */
package com.drarazo.fm.action;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class ActionDetail extends PtaActivity implements ActionDetailMaster {

	private ActionDetailLogic programDetailLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initActionBar(savedInstanceState, R.layout.fm_action_detail);

		programDetailLogic = new ActionDetailLogic(this);

		// Without extras initUI is never called, so no views are bound and no page loads.
		if (getIntent() != null && getIntent().getExtras() != null) {
			programDetailLogic.initUI(getIntent().getExtras().getSerializable(
					"fm1041Action"));
		}
	}

	@Override
	public void initActionBar(BuActionBar ab) {
		super.initActionBar(ab);
		ab.setTitle(R.string.fm_action_detail);
	}

}
