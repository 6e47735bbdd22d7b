/*
 * Changes the user's password after checking both inputs locally. The confirm button hides the
 * keyboard and runs checkInfo; if that passes, resetPassword sends the old and new passwords for
 * the current uid. Success finishes the screen without setting a result, and failure only shows a
 * toast, leaving the fields for another try.
 */
package com.drarazo.jglh.setting;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.protocol.auth.PasswordResetHandler;
import com.drarazo.protocol.auth.PasswordResetListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 修改密码界面
 * 
 */
public class UserPasswordActivity extends FragmentActivity {
	/**
	 * 返回按钮
	 */
	protected ImageButton btnBack;
	protected ProgressBar pbPassword;
	protected EditText    etOldPassword;
	protected EditText    etNewPassword;
	protected Button      btnOK;
	protected LinearLayout llContent;
	
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	protected void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives Android's default
				// RESULT_CANCELED.
				UserPasswordActivity.this.finish();
			}
		});
		llContent = (LinearLayout) findViewById(R.id.ll_password_content);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_password_newpassword);
		pbPassword = (ProgressBar) findViewById(R.id.pb_password);
		btnOK = (Button) findViewById(R.id.btn_confirm);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				KeyboardUtil.hideIme(UserPasswordActivity.this);
				if(checkInfo()){
					resetPassword();
				}
			}
		});
	}
	
	/**
	 * Stops at the first failure: empty old password, a space in the new one, an empty new one,
	 * then a new one shorter than 6 characters. For example, "abc12" (5 characters) gets the
	 * length toast and "abc123" passes. Only the new password is checked for spaces and length.
	 */
	private boolean checkInfo() {
		if (StringUtils.isEmpty(etOldPassword.getText().toString())) {
			ToastHolder.showToast("请输入原有密码!", 1000);
			return false;
		}else if (etNewPassword.getText().toString().contains(" ")) {
			ToastHolder.showToast("密码不能有空格", 1000);
			return false;
		}else if (StringUtils.isEmpty(etNewPassword.getText().toString())) {
			ToastHolder.showToast("信息不完整!", 1000);
			return false;
		}else if (etNewPassword.getText().toString().length()<6) {
			ToastHolder.showToast("密码长度最少6位!", 1000);
			return false;
		}
		return true;
	}

	/**
	 * 重置密码
	 */
	protected void resetPassword() {
		// The main Looper is passed because the callbacks show toasts and finish the activity,
		// which must happen on the main thread.
		PasswordResetHandler handler = new PasswordResetHandler(
				new PasswordResetListener() {
            
			public void resetPasswordSuccess() {
				// Success finishes without a result, just as back does.
				UserPasswordActivity.this.finish();
			}
			
			public void resetPasswordFailed(int error) {
			    				// Failure leaves both fields as typed, so the user can correct
			    				// them and confirm again.
			    				ToastHolder.showToast("密码修改失败请重试!", 1000);		
			}
		}, Looper.getMainLooper());
		String old = etOldPassword.getEditableText().toString();
		String pass = etNewPassword.getEditableText().toString();
		String account = RadioApplication.getAuthority().getUid();
		// The uid goes in as the account, and 1 is passed before the old and new passwords.
		handler.resetPassword(account, 1, old, pass);
	}
	
	public  void onResume() {
        super.onResume();
        // Shake feedback is registered only when isShakeCrash equals 1, and onPause always
        // unregisters it.
        if(1==RadioApplication.isShakeCrash){
            PgyFeedbackShakeManager.register(UserPasswordActivity.this, "YOUR_PGYER_APP_ID");
        }
    }
    
    public  void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
}
