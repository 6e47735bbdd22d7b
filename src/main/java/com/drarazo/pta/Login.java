/*
 * Login screen that leaves its work to a logic object. It keeps the soft keyboard shown and the
 * window resizing around it, and fills the phone field with the last saved user name when the
 * helper does not report that name as empty. Every activity result is forwarded to the logic.
 */
package com.drarazo.pta;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.calrelor.pta.lib.misc.StringUtils;

public class Login extends PtaActivity implements LoginMaster {

	final String TAG = Login.class.getName();

	private logic mlogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initActionBar(savedInstanceState, R.layout.pta_login);

		mlogic = new logic(this, new ViewHolder());
		mlogic.initUI();

		String lastUserName = AccoutInfoHolder.getLastUserName();
		if (!StringUtils.isEmpety(lastUserName)) {
			mlogic.setPhone(lastUserName);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mlogic.onThridOAuthResult(requestCode, resultCode, data);
	}

}
