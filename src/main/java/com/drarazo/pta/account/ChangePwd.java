/*
 * Hosts the change-password screen: it sets the soft keyboard to resize the window and stay
 * visible, inflates the layout through initActionBar, and then hands the views to ChangePwdlogic.
 */
package com.drarazo.pta.account;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class ChangePwd extends PtaActivity implements ChangePwdMaster
{
	static final String TAG =  ChangePwd.class.getName();
	
	
	private ChangePwdlogic changePwdLogic;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE    
		          | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		 
		initActionBar(savedInstanceState,R.layout.pta_change_pwd);
		// The logic must be created after the layout is set, because initUI looks up its views by
		// id in this activity.
		changePwdLogic = new ChangePwdlogic(this,new ChangePwdViewHolder());
		changePwdLogic.initUI();
	}
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.pwd_change_pwd);
	}
	

}
