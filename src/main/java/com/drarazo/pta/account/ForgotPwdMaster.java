/*
 * Groups the forgot-password screen's pieces: an enum that maps an int to a phone or email source,
 * a holder of widget references, and an abstract logic base. The logic's initUI fills the holder
 * from the activity layout and registers the logic itself as click listener for the submit and
 * verification-code buttons. scheduleTimer disables the code button and counts down one minute on
 * a Timer thread, posting each label change through a Handler and re-enabling the button at zero.
 * nextValidate checks the form fields in a fixed order and shows a toast for the first failure.
 */
package com.drarazo.pta.account;

import android.os.Handler;
import android.widget.Button;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuValidateView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.PhoneHolder;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

import java.util.Timer;
import java.util.TimerTask;

public interface ForgotPwdMaster {

	static enum ForgotPwdFrom {

		PHONE(0), EMAIL(1);

		public int index;

		private ForgotPwdFrom(int index) {
			this.index = index;
		}

		/**
		 * Any index other than PHONE's or EMAIL's falls back to PHONE, so valueBy(5) returns
		 * PHONE.
		 */
		public static ForgotPwdFrom valueBy(int index) {
			ForgotPwdFrom forgotPwdFrom = ForgotPwdFrom.PHONE;
			if (index == ForgotPwdFrom.PHONE.index) {
				forgotPwdFrom = ForgotPwdFrom.PHONE;
			} else if (index == ForgotPwdFrom.EMAIL.index) {
				forgotPwdFrom = ForgotPwdFrom.EMAIL;
			}
			return forgotPwdFrom;
		}
	}

	/**
	 * Fields stay null until initUI assigns them from the layout.
	 */
	static class ForgotPwdViewHolder { // UI 组件定义
		// 帐号
		LabelEditText let_account;
		// 注册验证码
		LabelEditText let_verification_code;
		// 密码
		LabelEditText let_pwd;
		// 密码确认
		LabelEditText let_pwd_confrim;
		// 获取验证码
		Button btn_verification_code;
		// 帐号有效性图标显示
		BuValidateView bu_account_vv;
		// 提交
		Button submit;
	}

	/**
	 * This object is passed to setOnClickListener in initUI, so its type hierarchy must supply the
	 * click callback, which has to tell the two buttons apart.
	 */
	abstract static class ForgotPwdLogic extends
			UILogic<PtaActivity, ForgotPwdViewHolder> implements PtaUI,
			VerificationCodeMaster, CheckExistedMaster {

		protected final long ONE_SECOND = 1000;
		protected final long ONE_MINUTE = 60 * ONE_SECOND;
		/**
		 * True while a countdown is running; set by scheduleTimer and cleared when waitTimes
		 * reaches zero.
		 */
		protected boolean isWating = false;
		/**
		 * Remaining wait in milliseconds; each timer tick subtracts ONE_SECOND.
		 */
		protected long waitTimes = ONE_MINUTE;
		/**
		 * Bound to the looper of the thread that constructs this object; Timer callbacks post
		 * through it so widget changes run on that thread.
		 */
		protected final Handler handler = new Handler();

		protected CheckExistedLogic checkExistedLogic;
		protected VerificationCodeLogic verificationCodeLogic;

		public ForgotPwdLogic(PtaActivity t, ForgotPwdViewHolder v) {
			super(t, v);
			checkExistedLogic = new CheckExistedLogic(mActivity);
			verificationCodeLogic = new VerificationCodeLogic(mActivity);
		}

		@Override
		public void initUI(Object... parameters) {
			mViewHolder.let_account = (LabelEditText) mActivity
					.findViewById(R.id.let_account);
			mViewHolder.let_verification_code = (LabelEditText) mActivity
					.findViewById(R.id.let_verification_code);
			mViewHolder.let_pwd = (LabelEditText) mActivity
					.findViewById(R.id.let_pwd);
			mViewHolder.let_pwd_confrim = (LabelEditText) mActivity
					.findViewById(R.id.let_pwd_confrim);
			mViewHolder.btn_verification_code = (Button) mActivity
					.findViewById(R.id.btn_verification_code);
			mViewHolder.bu_account_vv = (BuValidateView) mActivity
					.findViewById(R.id.bu_account_vv);
			mViewHolder.submit = (Button) mActivity.findViewById(R.id.b_submit);
			mViewHolder.submit.setOnClickListener(this);
			mViewHolder.btn_verification_code.setOnClickListener(this);
		}

		String getMobilePhone() {
			return PhoneHolder
					.getPhone(mViewHolder.let_account.getEdit());
		}

		String getValidateCode() {
			return mViewHolder.let_verification_code.getEdit();
		}

		@SuppressWarnings("static-access")
		void scheduleTimer() {
			// Disabled before scheduling so the button cannot start a second request during the
			// countdown.
			mViewHolder.btn_verification_code.setEnabled(false); // 重新获取验证码按钮不可用
			// Delay 0 and period ONE_SECOND: the first tick runs at once and already subtracts, so
			// the label starts at 59 (60000 - 1000 = 59000, shown as 59000 / 1000); after 60 ticks
			// waitTimes is 0 and the else branch runs.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					waitTimes -= ONE_SECOND;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (waitTimes > 0) {
								mViewHolder.btn_verification_code.setText(mActivity
										.getString(
												R.string.register_verification_code_wating,
												String.valueOf(waitTimes
														/ ONE_SECOND)));
							} else {
								// Runnable has no cancel, so this calls the enclosing TimerTask's
								// cancel and stops further ticks.
								cancel(); // 取消定时器
								mViewHolder.btn_verification_code.setEnabled(true); // 重新获取验证码按钮可用
								mViewHolder.btn_verification_code
										.setText(R.string.register_verification_code_refresh);
								isWating = false;
								// Restored so the next scheduleTimer call counts a full minute
								// again.
								waitTimes = ONE_MINUTE;
							}
						}
					});
				}
			}, 0, ONE_SECOND);
			isWating = true;
		}

		String getPwd() {
			return mViewHolder.let_pwd.getEdit();
		}

		/**
		 * Returns true only when every check passes; otherwise exactly one error toast is shown
		 * and false is returned.
		 */
		boolean nextValidate() {
			if (StringUtils.isEmpety(getValidateCode())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_verification_code_error);
			} else if (!mViewHolder.bu_account_vv.isValidatePass()) {
				ToastHolder.showErrorToast(mActivity, R.string.forgot_password_phone_not_existed);
			} else if (StringUtils.isEmpety(getPwd())
					|| !RegExpValidator.IsPassword(getPwd())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_pwd_error);
			} else if (!getPwd().equals(
					mViewHolder.let_pwd_confrim.getEdit())) {
				ToastHolder.showErrorToast(mActivity, R.string.register_pwd_confrim_error);
			} else {
				return true;
			}
			return false;
		}

	}

}
