/*
 * Screen for editing the nickname. It opens with the keyboard shown, builds its Logic and fills
 * the field from the "text" extra if one was passed.
 */
package com.drarazo.pta.user;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class UserSetNick extends PtaActivity implements UserSetNickMaster {

	private Logic logic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Opens the keyboard at once and resizes the layout so the submit button stays above the
		// keyboard.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initActionBar(savedInstanceState, R.layout.pta_user_set_nick);
		logic = new Logic(this, new ViewHolder());
		logic.initUI();
		// setValue uses the field that initUI looks up, so initUI has to run first.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			logic.setValue(this.getIntent().getExtras());
		}
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.user_nick_title);
		
	}
}
