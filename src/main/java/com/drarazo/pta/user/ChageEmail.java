/*
 * Hosts the screen for changing the user's email address. Soft-keyboard mode is set, the layout
 * and action bar are installed, and all input handling is handed to a ChangeEmailLogic. That logic
 * is reachable unqualified because implementing ChageEmailMaster inherits its nested classes.
 */
package com.drarazo.pta.user;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

/**
 * 个人界面-修改邮箱
 * 输入新邮箱
 * 输入并验证验证码
 * 
 */
public class ChageEmail extends PtaActivity implements ChageEmailMaster {
	static final String TAG = ChageEmail.class.getName();
	private ChangeEmailLogic changeEmailLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard mode goes on the window before super.onCreate, so the keyboard starts
		// hidden and the layout resizes when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState, R.layout.pta_change_email);
		changeEmailLogic = new ChangeEmailLogic(this);
		// initUI must follow construction, because the logic's view holder stays empty until it
		// runs.
		changeEmailLogic.initUI();
	}

	@Override
	public void initActionBar(final BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.user_user_email_chage);
	}

}
