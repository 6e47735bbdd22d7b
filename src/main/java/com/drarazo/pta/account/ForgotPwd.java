/*
 * Hosts the forgot-password screen and picks the phone or email flow from the int extra "from",
 * defaulting to the phone flow when the intent has no extras. The chosen logic's initUI runs after
 * the layout is inflated. Pressing back returns to the Login screen and finishes this activity.
 */
package com.drarazo.pta.account;

import android.os.Bundle;

import com.drarazo.pta.Login;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class ForgotPwd extends PtaActivity  implements ForgotPwd4EmailMaster,ForgotPwd4PhoneMaster{

	static final String TAG = ForgotPwd.class.getName();
	
	private ForgotPwdMaster.ForgotPwdFrom forgotPwdFrom = ForgotPwdMaster.ForgotPwdFrom.PHONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState,R.layout.pta_forgot_password);
		if(getIntent() != null && getIntent().getExtras() != null)
		{
			// getInt returns 0 when "from" is absent, and that 0 is passed to valueBy.
			forgotPwdFrom = ForgotPwdMaster.ForgotPwdFrom.valueBy(getIntent().getExtras().getInt("from"));
			
		}
		
		// If the resolved index matches neither PHONE nor EMAIL, no flow logic is set up.
		if(forgotPwdFrom.index == ForgotPwdMaster.ForgotPwdFrom.PHONE.index)
			new PhoneLogic(this).initUI();
		else if(forgotPwdFrom.index == ForgotPwdMaster.ForgotPwdFrom.EMAIL.index)
			new EmailLogic(this).initUI();

	}
	
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.forgot_password_label);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the Login screen is opened before this activity
		// finishes.
		toBackPressedActivity(Login.class);
		finish();
	}


}
