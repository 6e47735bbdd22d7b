/*
 * Activity for setting a password: it configures the soft keyboard, builds the layout through
 * initActionBar, hands widget setup to SetPwdlogic and sets the action bar title.
 */
package com.drarazo.pta.account;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class SetPwd extends PtaActivity implements SetPwdMaster {

	static final String TAG = SetPwd.class.getName();

	private SetPwdlogic setPwdLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate: the layout resizes when the keyboard opens, and the
		// keyboard stays hidden at start.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 调用父类的方法以保持Activity生命周期的完整性
		super.onCreate(savedInstanceState);
		// 设置Layout资源文件以初始化Activity的视图
		initActionBar(savedInstanceState, R.layout.pta_set_pwd);
		// 初始化UI的入口函数，方便设置的时候使用。
		setPwdLogic = new SetPwdlogic(this);
		setPwdLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar buActionBar) {
		// Base setup runs first, then the title is set.
		super.initActionBar(buActionBar);
		buActionBar.setTitle(R.string.pwd_set_pwd);

	}

}
