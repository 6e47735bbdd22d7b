/*
 * Drives a password reset screen. The user enters a phone number and requests a verification code,
 * then enters that code and a new password twice and submits. A successful code request starts a
 * 120-step countdown: a Timer posts an empty message each second to a main-looper Handler, which
 * updates and locks the code button until the count ends. The reset button calls checkInfo first
 * and resetPassword only if it passes. Both network helpers receive the main looper, so their
 * callbacks can touch views directly.
 */
package com.drarazo.jglh;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.auth.PasswordResetHandler;
import com.drarazo.protocol.auth.PasswordResetListener;
import com.drarazo.protocol.auth.VerificateCodeRequestHandler;
import com.drarazo.protocol.auth.VerificateCodeRequestListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordResetActivity extends BaseActivity
{
	public static final int REGISTER_SUCCESS = 0;
	public static final int REGISTER_CANCEL = 1;
	protected EditText etPhone;
	protected EditText etVerificate;
	protected EditText etPasswordConfirm; 
	protected EditText etPassword;
	protected Button btnReset;
	protected BuLoadingTip bu_load_tip;
	protected ImageButton btnBack;
	protected Button btnVerificate;
	public static final int CODE_INTERVAL = 120;
	/**
	 * Counts handler messages since the last successful code request; it is reset to 0 before each
	 * new countdown.
	 */
	protected int ticks; 
	protected Timer timer = null;
	protected TimerTask task;
	/**
	 * Built on the main looper so that TimerTask.run, which runs on the Timer's own thread, can
	 * update the button here through sendEmptyMessage.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	{
		@SuppressLint("DefaultLocale")
		@Override
		public boolean handleMessage(Message msg)
		{
			ticks++;
			// After n messages the button shows CODE_INTERVAL - n: after 5 ticks it reads "115 s",
			// and at tick 120 the button is re-enabled and both Timer and task are cancelled and
			// cleared.
			if (ticks >= CODE_INTERVAL)
			{
				btnVerificate.setEnabled(true);
				btnVerificate.setText("获取");
				timer.cancel();
				timer = null;
				task.cancel();
				task = null;
			} else
			{
				btnVerificate.setEnabled(false);
				String info = String.valueOf(CODE_INTERVAL - ticks) + " s";
				btnVerificate.setText(info);
			}
			return true;
		}
	});
	
	protected void onCreate(Bundle savedInstanceState)
	{
		initChildView(savedInstanceState, R.layout.activity_resetpassword, true);
		initView();
	}
	
	protected void initView()
	{
		btnBack = (ImageButton) findViewById(R.id.btn_resetpassword_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		etPhone = (EditText) findViewById(R.id.et_resetpassword_phone);
		
		bu_load_tip = (BuLoadingTip) findViewById(R.id.bu_load_tip);
		btnVerificate = (Button) findViewById(R.id.btn_resetpassword_verificate);
		btnVerificate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String phone = etPhone.getText().toString();
				// Only a phone number that passes isMobile triggers a request; anything else shows
				// an error toast and sends nothing.
				if (isMobile(phone))
				{
					getVerificateCode();
				} else
				{
					ToastHolder.showErrorToast("手机号码输入错误！", 1000);
				}
			}
		});
		
		etVerificate = (EditText) findViewById(R.id.et_password_verificate);
		etVerificate.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				String code = s.toString();
				// Uses isVerificateCode, so the reset button is enabled only once the field holds
				// exactly six digits.
				if (isVerificateCode(code))
				{
					btnReset.setText("重置密码");
					btnReset.setEnabled(true);
				} 
			}
		});
		
		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		
		btnReset = (Button) findViewById(R.id.btn_password_reset);
    	btnReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(checkInfo())
				{
					resetPassword();
				}
			}
		});
	}

	protected void getVerificateCode() {
		bu_load_tip.loding("正在获取验证码...");
		
		VerificateCodeRequestHandler requestor = new VerificateCodeRequestHandler(
				new VerificateCodeRequestListener() {
					@Override
					public void requestVerificationCodeFailed(int errorcode, int type)
					{
						btnVerificate.setText("获取");
						bu_load_tip.error("获取验证码失败，请重新获取！");
					}
					
					@Override
					public void requestVerificationCodeSuccess(int result, int type)
					{
						// Any earlier countdown is stopped and queued messages are removed before
						// ticks is reset, so a second success restarts from 120 rather than
						// running two timers at once.
						btnVerificate.setText(String.valueOf(CODE_INTERVAL) + " s");
						if (timer != null)
						{
							timer.cancel();
						}
						if (task != null)
						{
							task.cancel();
						}
						handler.removeMessages(0);
						ticks = 0;
						timer = new Timer();
						task = new TimerTask() 
						{
							@Override
							public void run()
							{
								handler.sendEmptyMessage(0);
							}
						};
						// The first tick arrives after one second and then one per second, so the
						// countdown lasts about 120 seconds.
						timer.schedule(task, 1000, 1000);
						
						bu_load_tip.success("获取验证码成功");
					}
				}, getMainLooper());
		// The number is read again from the field at request time, not taken from the value
		// checked in the click handler.
		requestor.request(etPhone.getText().toString(), 1);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast: code present,
	 * no spaces in the password, password present, password equals its confirmation, length at
	 * least 6. The method returns true only when every check passes.
	 */
	private boolean checkInfo() {
		boolean flag = false;
		if (StringUtils.isEmpety(etVerificate.getText().toString())) {
			ToastHolder.showToast("请输入验证码!", 1000);
		} 
		else if (etPassword.getText().toString().contains(" ")) 
		{
			ToastHolder.showToast("密码不能有空格", 1000);
		} 
		else if (StringUtils.isEmpety(etPassword.getText().toString())) 
		{
			ToastHolder.showToast("请输入密码!", 1000);
		} 
		else 
		{
			String pwd = etPassword.getText().toString();
			String pwdconcirm = etPasswordConfirm.getText().toString();
			if (!pwd.equals(pwdconcirm))
			{
				ToastHolder.showErrorToast("确认密码不一致！");
			} else if (etPassword.getText().toString().length() < 6) 
			{
				ToastHolder.showToast("密码长度最少6位!", 1000);
			} else
			{
				// 校验通过
				flag = true;
			}
		}
		return flag;
	}
	
	protected void resetPassword()
	{
		// 校验通过
		bu_load_tip.loding("正在设置密码...");
		
		PasswordResetHandler handler = new PasswordResetHandler(
				new PasswordResetListener() {
					@Override
					public void resetPasswordSuccess()
					{
						bu_load_tip.success("设置密码成功");
						// On success the activity closes; on failure it stays open so the user can
						// enter another code.
						finish();
					}
					
					@Override
					public void resetPasswordFailed(int error)
					{
						bu_load_tip.error("验证码输入错误，请重新输入验证码！");
					}
				}, getMainLooper());
		 
		String phone = etPhone.getText().toString();
		String anthcode = etVerificate.getText().toString();
		String password = etPassword.getText().toString();
		// Sends the phone number, the code and the new password exactly as typed in the fields.
		handler.resetPassword(phone, 0, anthcode, password);
	}
	
	// 验证手机号码
	protected boolean isMobile(String str) {   
        Pattern p = null;
        Matcher m = null;
        boolean b = false;   
        // matches() checks the whole string, so only 11 digits starting with 1 pass: "12345678901"
        // passes, while "1234567890" (10 digits) and "+12345678901" fail.
        p = Pattern.compile("^((1[0-9]))\\d{9}$"); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        return b;
   } 
	
	protected boolean isVerificateCode(String str) {   
		Pattern p = null;
		Matcher m = null;
		boolean b = false;   
		// The whole string must be six digits, so "12345" and "1234567" both fail.
		p = Pattern.compile("\\d{6}"); // 验证六位数字验证码
		m = p.matcher(str);
		b = m.matches();
		return b;
	} 
	
	@Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregister in onPause, so it lasts only while the
        // activity is in the foreground.
        PgyFeedbackShakeManager.register(this, "YOUR_PGYER_APP_ID");
    }
    @Override
    public void onPause(){
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
}
