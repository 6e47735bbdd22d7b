/*
 * Drives a screen for changing the signed-in user's phone number. initUI binds the views and
 * listeners. Typing a number triggers a server check that it is not already registered, and the
 * code button requests an SMS code and starts a one-minute countdown. Submit runs local checks,
 * then server-side code validation, then the change request; on success the new number goes into
 * the local account and user-detail stores and back to the caller as the activity result. The
 * countdown state (isWating, waitTimes) is shared by the click handler, a Timer thread and the
 * Handler that applies UI updates.
 */
package com.drarazo.pta.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.Protocol.Auth.ExistedCheckHandler;
import com.drarazo.pta.Protocol.Auth.IExistedCheckView;
import com.drarazo.pta.Protocol.User.IUserChangePhoneNum;
import com.drarazo.pta.Protocol.User.UserChangePhoneNumHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.account.VerificationCodeMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.ValidateType;
import com.drarazo.pta.widget.BuValidateView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.PhoneHolder;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

import java.util.Timer;
import java.util.TimerTask;

interface ChagePhoneNumMaster {

	/**
	 * Holds the screen's views; each field stays null until initUI fills it, so the click, watcher
	 * and getter methods depend on initUI having run first.
	 */
	class ChangePhoneNumViewHolder {
		BuValidateView bu_phone_vv;// 验证
		LabelEditText pta_phone_number;// 手机号
		Button btn_verification_code;// 验证码
		LabelEditText let_verification_code;// 验证文本
		LabelEditText pta_pwd;// 密码
		Button submit;// 提交
	}

	class ChangePhoneNumlogic extends UILogic<PtaActivity, ChangePhoneNumViewHolder>
			implements View.OnClickListener, PtaUI, VerificationCodeMaster {

		static final String TAG = ChangePhoneNumlogic.class.getName();

		private final long ONE_SECOND = 1000;
		private final long ONE_MINUTE = ONE_SECOND * 60;
		/**
		 * True while a countdown runs; it makes verificationOnClick ignore further clicks until
		 * the last tick resets it.
		 */
		boolean isWating = false;
		/**
		 * Milliseconds left in the countdown, lowered by one second per tick and restored to
		 * ONE_MINUTE when it runs out.
		 */
		long waitTimes = ONE_MINUTE;

		/**
		 * Bound to the looper of the thread that constructs this logic, so timer ticks posted to
		 * it update the button on that thread rather than on the Timer thread.
		 */
		final Handler handler = new Handler();

		public ChangePhoneNumlogic(PtaActivity activity) {
			super(activity, new ChangePhoneNumViewHolder());

		}

		@Override
		public void onClick(View v) {
			// Ids are compared because this one listener is shared by the submit button and the
			// code button.
			if (v.getId() == mViewHolder.submit.getId()) {
				changePhoneNum();
			} else if (v.getId() == mViewHolder.btn_verification_code.getId()) {
				verificationOnClick();// 获取验证码
			}
		}

		/**
		 * 改变电话
		 */
		private void changePhoneNum() {
			// Only when every local check passes is the server asked to validate the code.
			if (validate()) {
				validateVerificationCode();
			}
		}

		/**
		 * 验证码验证
		 */
		private void validateVerificationCode() {
			// The loading indicator is not dismissed on code success, because doChange dismisses
			// it in both of its callbacks.
			mActivity.showLoading();
			new VerificationCodeLogic(mActivity).validate4Mobile(getPhone(), getValidateCode(),
					new ValidateVerfityCodeListener() {

						@Override
						public void onSuccess(int msg, int type) {
							doChange();
						}

						@Override
						public void onFail(int errcode, int type) {
							mActivity.dismissLoading();
							ToastHolder.showErrorToast(mActivity, "验证码输入错误!");
						}
					});
		}

		/**
		 * Sends the uid, the normalized phone and the password; its callbacks run on the main
		 * looper, so they may touch views directly.
		 */
		final void doChange() {
			new UserChangePhoneNumHandler(new IUserChangePhoneNum() {
				@Override
				public void onSuccess(int result) {// 修改成功
					// Both local stores get the new number under the current cuid before the
					// activity closes.
					AccoutInfoHolder.changePhoneNumber(mActivity.cuid, getPhone());// 修改本地数据库
					UserDetailHolder.changePhoneNumber(mActivity.cuid, getPhone());// 修改本地数据库
					mActivity.dismissLoading();
					Intent intent = new Intent();
					Bundle data = new Bundle();
					// The caller receives the new number in the "text" extra together with
					// RESULT_OK.
					data.putString("text", getPhone());// 返回值
					intent.putExtras(data);
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}

				@Override
				public void onError(int error) {
					PtaDebug.e(TAG, "更改失败：" + error);
					ToastHolder.showErrorToast(mActivity, "遗憾，没修改成功！");
					mActivity.dismissLoading();
				}
			}, mActivity.getMainLooper()).changePhoneNum(mActivity.cuid, getPhone(), getPwd());
		}

		/**
		 * 验证码
		 */
		private void verificationOnClick() {
			if (!isWating) {
				// Uses the raw field text rather than getPhone, and checks only that it is
				// non-empty before requesting the code.
				String mobile = this.mViewHolder.pta_phone_number.getEdit();
				if (StringUtils.isEmpety(mobile)) {
					ToastHolder.showErrorToast(mActivity, "请输入电话号码！");
				} else {
					new VerificationCodeLogic(mActivity).request4Mobile(mobile, new RequestVerfityCodeListener() {
						@Override
						public void onSuccess(int result) {
							ToastHolder.showErrorToast(mActivity, "验证码已发送..");
						}

						@Override
						public void onFail(int errcode) {
							PtaDebug.e(TAG, "获取短信验证码失败:" + errcode);
						}
					});
					// The countdown starts as soon as the request is sent, whether or not it later
					// succeeds.
					mViewHolder.btn_verification_code.setEnabled(false);
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread; the first tick fires at once, so 60000
							// becomes 59000 and the button immediately shows 59.
							waitTimes -= ONE_SECOND;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (waitTimes > 0) {
										// waitTimes / 1000 turns milliseconds into whole seconds
										// for the label format.
										mViewHolder.btn_verification_code.setText(mActivity.getString(
												R.string.register_verification_code_wating, waitTimes / 1000 + ""));
									} else {
										// cancel() resolves to the enclosing TimerTask and stops
										// further ticks; after 60 ticks waitTimes reaches 0, the
										// button is re-enabled with the refresh text and the state
										// is reset for the next request.
										cancel();
										mViewHolder.btn_verification_code.setEnabled(true);
										mViewHolder.btn_verification_code.setText(R.string.register_verification_code_refresh);
										isWating = false;
										waitTimes = ONE_MINUTE;
									}
								}
							});
						}
					}, 0, ONE_SECOND);
					// Marks the countdown active until the final posted tick clears it.
					isWating = true;
				}
			}
		}

		/**
		 * 监听电话
		 */
		private void listenPhoneText() {

			this.mViewHolder.pta_phone_number.setWatchListener(new LabelEditText.BuWatchListener() {
				@Override
				public void afterTextChanged(Editable s) {
					// Each edit re-checks; only text matching isHandlerPhone is sent for the
					// existence check, anything else clears the indicator.
					if (RegExpValidator.isHandlerPhone(mViewHolder.pta_phone_number.getEdit())) {
						mViewHolder.bu_phone_vv.startValidate();
						new ExistedCheckHandler(new IExistedCheckView() {
							@Override
							public void checkSuccess(int isExisted, int type) {
								// A value of 1 means the number is already registered, which is an
								// error for the new number; any other value passes.
								if (1 == isExisted) {
									mViewHolder.bu_phone_vv.validateError();
									ToastHolder.showErrorToast(
											mActivity,
											"该手机号已存在,\n请换用其他号码！");
								} else {
									mViewHolder.bu_phone_vv.validatePass();
								}
							}

							@Override
							public void checkFailed(int error, int type) {
								PtaDebug.e("TAG", "。。。。" + error);
								mViewHolder.bu_phone_vv.validateError();
							}
						}, mActivity.getMainLooper()).check(getPhone(), ValidateType.HANDER_PHONE.ordinal());
					} else {
						mViewHolder.bu_phone_vv.resetValidate();
					}

				}
			});
		}

		private boolean validate() {
			boolean valid = true;
			// Checks run in order phone, code, password, and only the first failure is shown as a
			// toast.
			if (!StringUtils.isEmpety(getPhone()) && RegExpValidator.isHandlerPhone(getPhone())) {
				if (StringUtils.isEmpety(getValidateCode())) {
					ToastHolder.showErrorToast(mActivity, R.string.register_verification_code_error);
					valid = false;
				} else if (StringUtils.isEmpety(getPwd()) || false == RegExpValidator.IsPassword(getPwd())) {
					ToastHolder.showErrorToast(mActivity, R.string.register_pwd_error);
					valid = false;
				}
			} else {
				ToastHolder.showErrorToast(mActivity, R.string.register_phone_error);
				valid = false;
			}
			return valid;
		}

		public void setPhone(String phone) {
			mViewHolder.pta_phone_number.setText(phone);
		}

		public String getPhone() {
			// Apart from the code request, every server call and check here uses this PhoneHolder
			// form rather than the raw field text.
			return PhoneHolder.getPhone(mViewHolder.pta_phone_number.getEdit());
		}

		public String getValidateCode() {
			return mViewHolder.let_verification_code.getEdit();
		}

		public String getPwd() {
			return mViewHolder.pta_pwd.getEdit();
		}

		@Override
		public void initUI(Object... params) {
			
			// Views must be bound before the listeners below are attached, since onClick and the
			// phone watcher dereference these holder fields.
			this.mViewHolder.pta_phone_number = (LabelEditText) this.mActivity.findViewById(R.id.pta_phone_number);
			this.mViewHolder.pta_pwd = (LabelEditText) this.mActivity.findViewById(R.id.pta_pwd);
			this.mViewHolder.let_verification_code = (LabelEditText) this.mActivity
					.findViewById(R.id.let_verification_code);
			this.mViewHolder.btn_verification_code = (Button) this.mActivity.findViewById(R.id.btn_verification_code);

			this.mViewHolder.bu_phone_vv = (BuValidateView) this.mActivity.findViewById(R.id.bu_phone_vv);

			this.mViewHolder.submit = (Button) this.mActivity.findViewById(R.id.b_submit);

			this.mViewHolder.submit.setOnClickListener(this);
			this.mViewHolder.btn_verification_code.setOnClickListener(this);
			this.listenPhoneText();
		}

	}

}
