/*
 * Hosts the screen for changing the user's phone number. It sets the soft-keyboard mode before
 * super.onCreate, installs the layout and action bar title, then builds a ChangePhoneNumlogic with
 * this activity and calls its initUI. That class is reachable unqualified through the implemented
 * ChagePhoneNumMaster interface.
 */
package com.drarazo.pta.user;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

/**
 * 个人界面-修改手机
 * 更改手机号
 * 输入新手机号
 * 输入并验证验证码
 * 
 */
public class ChagePhoneNum extends PtaActivity implements ChagePhoneNumMaster {
	static final String TAG = ChagePhoneNum.class.getName();
	private ChangePhoneNumlogic changePhoneNumLogic;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState, R.layout.pta_change_phone_num);
		changePhoneNumLogic = new ChangePhoneNumlogic(this);
		changePhoneNumLogic.initUI();
	}

	@Override
	public void initActionBar(final BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.user_user_phone_change);
	}
}
