/*
 * Share screen: it hides the soft keyboard and resizes for it, builds ShareContentLogic, calls
 * initUI, then passes any launch extras to setValue, and forwards activity results to the logic.
 */
package com.drarazo.pta.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class ShareContent extends PtaActivity implements ShareContentMaster {

	private ShareContentLogic shareContentlogic ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		super.initActionBar(savedInstanceState, R.layout.pta_share_content);

		shareContentlogic = new ShareContentLogic(this, new ShareContentViewHolder());
		// initUI runs before setValue, so extras are applied to views that are already bound.
		shareContentlogic.initUI();
		if (getIntent() != null && getIntent().getExtras() != null) {
			shareContentlogic.setValue(getIntent().getExtras());
		}
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.prompt_share);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the logic after the superclass has handled them.
		shareContentlogic.onActivityResult(requestCode, resultCode, data);
	}
}
