/*
 * Reads the phone and password, checks that neither is empty, and calls LoginHandler. On success
 * it chains a UserInformationHandler call for the new uid before calling done, so the caller gets
 * RESULT_OK only after the user information has been tried. Both handlers are given the main
 * looper, on which their listener methods touch toasts and finish this activity.
 */
package com.drarazo.jglh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.auth.LoginHandler;
import com.drarazo.protocol.auth.LoginListener;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.protocol.user.UserInformationHandler;
import com.drarazo.protocol.user.UserInformationListener;
import com.drarazo.pta.R;

/**
 * Login with phone and password. On success it sets the authority and the user information as
 * StartupActivity does, keeps the user and password for the next start, and answers RESULT_OK.
 * It leads to registration and to the password reset.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Request code for the registration screen, matched in onActivityResult.
	 */
	static final int REGISTER = 1;

	private EditText phone;
	private EditText password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.activity_login, false);
		phone = (EditText) findViewById(R.id.pta_user_name);
		password = (EditText) findViewById(R.id.pta_pwd);
		findViewById(R.id.b_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.b_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started by class name rather than by class literal, so this class compiles
				// without a reference to RegisterActivity.
				startActivityForResult(new Intent().setClassName(LoginActivity.this, "com.drarazo.jglh.RegisterActivity"), REGISTER);
			}
		});
		findViewById(R.id.b_forgot_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClassName(LoginActivity.this, "com.drarazo.jglh.PasswordResetActivity"));
			}
		});
	}

	void login() {
		// The phone is trimmed but the password is not, so spaces typed in a password stay part of
		// it.
		final String user = phone.getText().toString().trim();
		final String pwd = password.getText().toString();
		if (StringUtils.isEmpety(user) || StringUtils.isEmpety(pwd)) {
			ToastHolder.showErrorToast(getString(R.string.radio_login_empty));
			return;
		}
		new LoginHandler(new LoginListener() {
			@Override
			public void loginSuccess(String uid, String token, long expired) {
				// The authority from the login answer is made current before anything else, so the
				// user-information request below starts after it is set.
				Authority authority = new Authority();
				authority.setUid(uid);
				authority.setToken(token);
				authority.setExpired(expired);
				RadioApplication.setAuthority(authority);
				RadioApplication app = RadioApplication.getApplication();
				// Both are saved only after the server accepted them, so a failed attempt never
				// overwrites the stored user or password.
				app.saveLastLoginUser(user);
				app.saveUserPassword(user, pwd);
				// Uses the uid just returned by login.
				new UserInformationHandler(new UserInformationListener() {
					@Override
					public void getUserInfoSuccess(UserInformation info) {
						RadioApplication.getApplication().setUserInfo(info);
						done();
					}

					@Override
					public void getUserInfoFailed(int errorcode) {
						// A failed fetch still ends the login. The user is logged in, and only the
						// stored user information stays as it was.
						done();
					}
				}, getMainLooper()).getUserInfo(uid);
			}

			@Override
			public void loginFailed(int errorcode) {
				// The error code is ignored. Every refusal shows the same message, and the screen
				// stays open for another try.
				ToastHolder.showErrorToast(getString(R.string.radio_login_refused));
			}
		}, getMainLooper()).login(user, pwd);
	}

	void done() {
		// RESULT_OK is the only result set here; backing out leaves Android's default of
		// RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}

	/** RegisterActivity has logged the new user in when it answers with user information set. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not read. Only whether user information is present decides.
		if (requestCode == REGISTER && RadioApplication.getApplication().getUserInfo() != null) {
			done();
		}
	}
}
