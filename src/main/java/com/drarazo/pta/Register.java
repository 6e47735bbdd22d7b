/*
 * Registration screen that prefills the form with the device's phone number and submits it through
 * RegisterHandler. toRegister keeps the typed phone and password in accoutInfo before sending,
 * because registeSuccess receives only uid and token. registeSuccess merges the two before saving
 * the account and opening Main. A failure dismisses the loader and shows a toast with the error
 * code.
 */
package com.drarazo.pta;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.Protocol.Auth.Authority;
import com.drarazo.pta.Protocol.Auth.IRegisterView;
import com.drarazo.pta.Protocol.Auth.RegisterHandler;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.app.PtaActivityHolder;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.main.Main;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.misc.PhoneHolder;
import com.calrelor.pta.lib.misc.StartHelper;

public class Register extends PtaActivity implements IRegisterView,
		RegisterMaster {
	static final String TAG = Register.class.getName();

	private RegisterHandler registerHandler;

	// 填写注册信息 logic
	private Registerlogic registerLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the window already has it. The keyboard starts hidden and
		// the layout resizes when the keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 设置进入时输入法默认隐藏
		super.onCreate(savedInstanceState);
		// 显示UI
		initActionBar(savedInstanceState, R.layout.pta_register);

		registerHandler = new RegisterHandler(this, getMainLooper());

		// 填写注册信息 logic
		registerLogic = new Registerlogic(this,
				new RegisterViewHolder());
		registerLogic.initUI(); // 获取UI控件，并为设置监听
		registerLogic.setPhone(PhoneHolder.getLocalPhoneNumber(this));
	}

	// 提交注册信息
	public void toRegister(String phone, String password, String email) {
		showLoading();
		// Kept in a field because registeSuccess arrives later and needs these values; a second
		// submit replaces them.
		accoutInfo = new AccoutInfo();
		accoutInfo.setPassword(password);
		accoutInfo.setUserName(phone);
		// Only phone, password and email are sent, and the first and fourth arguments are passed
		// empty.
		registerHandler.registe("", phone, password, "", email);
	}

	// 注册失败后的处理
	@Override
	public void registeFailed(int error) {
		super.dismissLoading();
		ToastHolder.showErrorToast(this, "遗憾，账号已被注册:" + error);
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		setActionBarHomeAction(actionBar, new PtaActivityHolder.ToBackListener() {
			@Override
			public void performAction(Activity activity) {
				Register.this.onBackPressed();
			}
		});
	}

	// 提交注册信息成功后的处理
	@Override
	public void registeSuccess(Authority authority) {
		dismissLoading();
		AccoutInfo accoutInfo = new AccoutInfo();
		accoutInfo.setUid(authority.getUid());
		accoutInfo.setUserName(this.accoutInfo.getUserName());
		accoutInfo.setToken(authority.getToken());
		accoutInfo.setPassword(this.accoutInfo.getPassword());
		AccoutInfoHolder.saveOrUpdate(accoutInfo);
		StartHelper.startActivity(this, Main.class);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Without extras the screen just closes; with any extras it also brings up Login through
		// toBackPressedActivity before finishing.
		if (null == getIntent() || null == getIntent().getExtras()) {
			finish();
			return;
		}
		toBackPressedActivity(Login.class);
		finish();
	}
}
