/*
 * Drives a registration screen whose view holder is filled by initUI, which also wires the submit
 * button, the verification-code button and the phone field's focus listener. Submitting runs
 * validate, then an optional email-existence check, then server validation of the SMS code, and
 * only then hands phone, password and email to the activity's toRegister. Requesting a code starts
 * a one-minute countdown shared through isWating, waitTimes and a main-thread Handler.
 * RegisterHolder opens the Register4Phone screen.
 */
package com.drarazo.pta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.Protocol.Auth.ExistedCheckHandler;
import com.drarazo.pta.Protocol.Auth.IExistedCheckView;
import com.drarazo.pta.account.VerificationCodeMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.ValidateType;
import com.drarazo.pta.widget.BuValidateView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.PhoneHolder;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public interface RegisterMaster {

    public static class RegisterViewHolder {

	LabelEditText let_phone;
	LabelEditText let_pwd;
	LabelEditText let_pwd_confrim;
	LabelEditText let_verification_code;
	LabelEditText let_email;

	Button btn_verification_code;
	BuValidateView bu_phone_vv;
	BuValidateView bu_email_vv;

	Button submit;

    }

    /**
     * Needs initUI to run before any click or getter, because every view field in the holder
     * starts null.
     */
    public static class Registerlogic extends UILogic<Register, RegisterViewHolder> implements View.OnClickListener, PtaUI, VerificationCodeMaster {

	final static String TAG = Registerlogic.class.getName();

	private final long ONE_SECOND = 1000L;

	private final long ONE_MINUTE = 60 * ONE_SECOND;

	public Registerlogic (Register login, RegisterViewHolder registerViewHolder) {
	    super(login, registerViewHolder);
	}

	@Override
	public void onClick (View v) {
	    // Views are matched by id, so a submit tap goes no further unless every check in validate
	    // passes.
	    if (v.getId() == mViewHolder.submit.getId()) {
		if (validate()) doRegister();

	    } else if (v.getId() == mViewHolder.btn_verification_code.getId()) {
		verificationOnClick();
	    }
	}

	private void doRegister () {
	    // An empty email skips the existence lookup, so registration goes straight to code
	    // validation without the loading indicator.
	    if (!StringUtils.isEmpety(getEmail())) {
		mActivity.showLoading();
		// Results are delivered on the main looper, so the callbacks may touch the views directly.
		new ExistedCheckHandler(new IExistedCheckView() {

		    @Override
		    public void checkSuccess (int value, int type) {
			// A value of 1 marks the email as already taken.
			if (1 == value) {
			    mActivity.dismissLoading();
			    mViewHolder.bu_email_vv.validateError();
			    ToastHolder.showErrorToast(mActivity, R.string.register_email_error_registed);
			    return;
			}
			mViewHolder.bu_email_vv.validatePass();
			// Loading stays visible here; it is cleared by the code-validation failure path or by
			// whatever toRegister does.
			validateVerificationCodeAndToRegister();
		    }

		    @Override
		    public void checkFailed (int errorNo, int type) {
			mActivity.dismissLoading();
			mViewHolder.bu_email_vv.validateError();
			ToastHolder.showErrorToast(mActivity, R.string.register_email_error_registed);
		    }
		}, mActivity.getMainLooper()).check(getEmail(), ValidateType.EMAIL.ordinal());
	    } else {
		validateVerificationCodeAndToRegister();
	    }
	}

	final void validateVerificationCodeAndToRegister () {
	    // Uses the normalized phone from getPhone together with the typed code; only a successful
	    // server check reaches toRegister.
	    new VerificationCodeLogic(mActivity).validate4Mobile(getPhone(), getValidateCode(), new ValidateVerfityCodeListener() {

		@Override
		public void onSuccess (int status, int serverId) {
		    mActivity.toRegister(getPhone(), getPwd(), getEmail());
		}

		@Override
		public void onFail (int errorcode, int serverId) {
		    mActivity.dismissLoading();
		    ToastHolder.showErrorToast(mActivity, "验证码输入错误!");
		}
	    });
	}

	/**
	 * Guards the code button so a second tap during the countdown is ignored until the timer
	 * resets it.
	 */
	boolean isWating = false;

	/**
	 * Milliseconds left before another code may be requested; reset to one minute when the
	 * countdown ends.
	 */
	long waitTimes = ONE_MINUTE;

	final Handler handler = new Handler();

	private void verificationOnClick () {
	    if (!isWating) {
		// Reads the raw field text rather than getPhone, and checks only that it is not empty.
		String mobile = mViewHolder.let_phone.getEdit();
		if (StringUtils.isEmpety(mobile)) {
		    ToastHolder.showErrorToast(mActivity, "请输入电话号码！");
		} else {
		    VerificationCodeLogic verificationCodeLogic = new VerificationCodeLogic(mActivity);
		    verificationCodeLogic.request4Mobile(mobile, new RequestVerfityCodeListener() {

			@Override
			public void onSuccess (int serverId) {
			    ToastHolder.showErrorToast(mActivity, "验证码已发送..");
			}

			@Override
			public void onFail (int errorcode) {
			    PtaDebug.e(TAG, "获取短信验证码失败:" + errorcode);
			}
		    });

		    // The button is disabled whether or not the request later succeeds; only the countdown
		    // re-enables it.
		    mViewHolder.btn_verification_code.setEnabled(false);

		    // Counts down once per second on the UI thread until the button can be used again
		    Timer timer = new Timer();
		    final TimerTask task = new TimerTask() {

			@Override
			public void run () {
			    // Runs on the timer thread; the first run is immediate, so 60000 becomes 59000 and
			    // the label first shows 59.
			    waitTimes -= ONE_SECOND;
			    handler.post(new Runnable() {

				@Override
				public void run () {
				    if (waitTimes > 0) {
					mViewHolder.btn_verification_code.setText(mActivity.getString(R.string.register_verification_code_wating, waitTimes / 1000 + ""));
				    } else {
					// Inside the Runnable this resolves to the enclosing TimerTask's cancel,
					// stopping further ticks; after 60 ticks waitTimes reaches 0 and this branch
					// restores the button.
					cancel();
					mViewHolder.btn_verification_code.setEnabled(true);
					mViewHolder.btn_verification_code.setText(R.string.register_verification_code_refresh);
					isWating = false;
					waitTimes = ONE_MINUTE;
				    }
				}
			    });

			}
		    };

		    timer.schedule(task, 0, ONE_SECOND);
		    isWating = true;
		}
	    }
	}

	private void listenPhoneText () {

	    mViewHolder.let_phone.setEditOnFocusChangeListener(new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange (View v, boolean hasFocus) {
		    // Checks only when the field loses focus: a bad format marks the field as an error
		    // without a lookup, while a valid one shows the in-progress state until the existence
		    // check replies.
		    if (!hasFocus) {
			if (!RegExpValidator.isHandlerPhone(mViewHolder.let_phone.getEdit())) {
			    mViewHolder.bu_phone_vv.validateError();
			} else {
			    mViewHolder.bu_phone_vv.startValidate();
			    new ExistedCheckHandler(new IExistedCheckView() {

				@Override
				public void checkSuccess (int value, int type) {
				    // A value of 1 means the number is already registered, which is shown as an
				    // error.
				    if (1 == value) {
					mViewHolder.bu_phone_vv.validateError();
					PtaDebug.e("TAG", "。。。。" + type);
				    } else {
					mViewHolder.bu_phone_vv.validatePass();
				    }

				}

				@Override
				public void checkFailed (int errorNo, int type) {
				    PtaDebug.e("TAG", "。。。。" + errorNo);
				    mViewHolder.bu_phone_vv.validateError();
				}
			    }, mActivity.getMainLooper()).check(getPhone(), ValidateType.HANDER_PHONE.ordinal());
			}
		    }
		}
	    });
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast for it; the
	 * email is optional, so an empty one passes.
	 */
	private boolean validate () {

	    if (StringUtils.isEmpety(getPhone()) || !RegExpValidator.isHandlerPhone(getPhone())) {
		ToastHolder.showErrorToast(mActivity, R.string.register_phone_error);
		return false;
	    }

	    if (StringUtils.isEmpety(getValidateCode())) {
		ToastHolder.showErrorToast(mActivity, R.string.register_verification_code_error);
		return false;
	    }

	    if (StringUtils.isEmpety(getPwd()) || !RegExpValidator.IsPassword(getPwd())) {
		ToastHolder.showErrorToast(mActivity, R.string.register_pwd_error);
		return false;
	    }

	    // The confirmation is compared by exact string equality with the password.
	    if (!getPwd().equals(mViewHolder.let_pwd_confrim.getEdit())) {
		ToastHolder.showErrorToast(mActivity, R.string.register_pwd_confrim_error);
		return false;
	    }

	    if (!StringUtils.isEmpety(getEmail()) && !RegExpValidator.isEmail(getEmail())) {
		ToastHolder.showErrorToast(mActivity, R.string.register_email_error);
		mViewHolder.bu_email_vv.validateError();
		return false;
	    }

	    return true;
	}

	public void setPhone (String phnoe) {
	    mViewHolder.let_phone.setText(phnoe);
	}

	/**
	 * All phone-based checks and the final registration use this value, not the raw field text.
	 */
	public String getPhone () {
	    return PhoneHolder.getPhone(mViewHolder.let_phone.getEdit());
	}

	public String getValidateCode () {
	    return mViewHolder.let_verification_code.getEdit();
	}

	public String getPwd () {
	    return mViewHolder.let_pwd.getEdit();
	}

	public String getEmail () {
	    return mViewHolder.let_email.getEdit();
	}

	@Override
	public void initUI (Object... params) {
	    mViewHolder.let_phone = (LabelEditText) mActivity.findViewById(R.id.let_phone);
	    mViewHolder.let_pwd = (LabelEditText) mActivity.findViewById(R.id.let_pwd);
	    mViewHolder.let_pwd_confrim = (LabelEditText) mActivity.findViewById(R.id.let_pwd_confrim);
	    mViewHolder.let_verification_code = (LabelEditText) mActivity.findViewById(R.id.let_verification_code);
	    mViewHolder.let_email = (LabelEditText) mActivity.findViewById(R.id.let_email);

	    mViewHolder.btn_verification_code = (Button) mActivity.findViewById(R.id.btn_verification_code);
	    mViewHolder.bu_phone_vv = (BuValidateView) mActivity.findViewById(R.id.bu_phone_vv);
	    mViewHolder.bu_email_vv = (BuValidateView) mActivity.findViewById(R.id.bu_email_vv);
	    mViewHolder.submit = (Button) mActivity.findViewById(R.id.b_submit);

	    // Both buttons share this object's onClick, which tells them apart by view id.
	    mViewHolder.submit.setOnClickListener(this);
	    mViewHolder.btn_verification_code.setOnClickListener(this);
	    listenPhoneText();
	}

    }

    public static class RegisterHolder {
	/**
	 * Opens Register4Phone with an empty extras bundle through StartHelper.
	 */
	public static void toRegister (final PtaActivity invokActivity) {
	    WeakReference<PtaActivity> weakReferenceSearcher = new WeakReference<PtaActivity>(invokActivity);
	    PtaActivity activity = weakReferenceSearcher.get();
	    Intent intent = new Intent(activity, Register4Phone.class);
	    Bundle bundle = new Bundle();
	    intent.putExtras(bundle);
	    StartHelper.startActivity(activity, intent);
	}

    }

}
