/*
 * Drives a screen where the user enters a phone number, asks for an SMS code and sets a password.
 * Submitting checks the fields locally, then checks the code with the server, then binds the
 * number to the current cuid, then resets the password by code, and on success updates both local
 * account stores. Each step starts only from the previous step's success callback. A loading
 * indicator shown at the start is dismissed by whichever step fails, or by the final success. The
 * code button starts a one-minute countdown, and typing a well-formed number asks the server
 * whether it is already registered.
 */
package com.drarazo.pta.account;

import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.Protocol.Auth.ExistedCheckHandler;
import com.drarazo.pta.Protocol.Auth.IExistedCheckView;
import com.drarazo.pta.Protocol.User.IUserChangePhoneNum;
import com.drarazo.pta.Protocol.User.UserChangePhoneNumHandler;
import com.drarazo.pta.R;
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

interface SetPwdMaster {

    /**
     * Views looked up in initUI; every field is null until initUI has run.
     */
    public static class SetPwdViewHolder {
        /** next button */
        Button submit, btn_verification_code;
        /** phone number */
        LabelEditText pta_phone_number;
        /** verification code */
        LabelEditText let_verification_code;
        /**
         * Shows the state of the phone-exists check: started, passed, failed or reset.
         */
        BuValidateView bu_phone_vv;
        /** password */
        LabelEditText pta_pwd;
    }

    /**
     * Server work goes through a VerificationCodeLogic and a ResetPwdLogic, both built from the
     * same activity in the constructor.
     */
    public static class SetPwdlogic extends UILogic<PtaActivity, SetPwdViewHolder> implements View.OnClickListener, PtaUI,
            VerificationCodeMaster, ResetPwdMaster {

        final static String TAG = SetPwdlogic.class.getName();
        /**
         * Both values are in milliseconds; the countdown subtracts ONE_SECOND from ONE_MINUTE on
         * each tick.
         */
        private final long ONE_SECOND = 1000, ONE_MINUTE = 60 * 1000;

        /**
         * Blocks a second code request while a countdown runs; it is set after the timer is
         * scheduled and cleared when the count reaches zero.
         */
        boolean isWating = false;
        /**
         * Written on the Timer's background thread and read inside the Runnable posted through
         * handler.
         */
        long waitTimes = ONE_MINUTE;
        /**
         * Timer tasks run off the UI thread, so every button change in the countdown is posted
         * through this Handler.
         */
        final Handler handler = new Handler();
        private ResetPwdMaster.ResetPwdLogic resetPwdLogic;
        // 开始绑定手机时的资源
        private VerificationCodeMaster.VerificationCodeLogic verificationCodeLogic;

        /**
         * The view holder starts empty and is filled by initUI.
         */
        public SetPwdlogic(PtaActivity login) {
            super(login, new SetPwdViewHolder());
            this.resetPwdLogic = new ResetPwdMaster.ResetPwdLogic(mActivity);
            this.verificationCodeLogic = new VerificationCodeMaster.VerificationCodeLogic(mActivity);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == mViewHolder.submit.getId()) {
                // Loading is shown and the server chain starts only if every local check passes.
                if (validate()) validateVerificationCode();
            } else if (v.getId() == mViewHolder.btn_verification_code.getId()) verificationOnClick();

        }

        /**
         * 校验验证码,通过后绑定手机号码
         */
        private void validateVerificationCode() {
            // Loading stays up across the whole chain, so every failure branch below and the final
            // reset success must dismiss it.
            mActivity.showLoading();

            verificationCodeLogic.validate4Mobile(getPhone(), getValidateCode(),
                    new VerificationCodeMaster.ValidateVerfityCodeListener() {
                        @Override
                        public void onSuccess(int result, int type) {
                            // Loading is not dismissed here because the chain continues.
                            bindPhoneNumber();
                        }

                        @Override
                        public void onFail(int errorcode, int type) {
                            mActivity.dismissLoading();
                            ToastHolder.showErrorToast(mActivity, "验证码输入错误!");
                        }
                    });

        }

        /**
         * 通过验证码重置密码
         */
        final void doSetPwd() {
            // Last step of the chain; it runs only after bindPhoneNumber succeeds. The same phone,
            // code and password are sent again.
            resetPwdLogic.resetPwdByVaildateCode(getPhone(), getValidateCode(), getPwd(),
                    new ResetPwdMaster.ResetPwdByValidateCodeListener() {
                        @Override
                        public void resetSuccess(String mobile, String newPwd) {
                            // Both local holders get the normalized number for the current cuid;
                            // success shows no toast.
                            AccoutInfoHolder.changePhoneNumber(mActivity.cuid, getPhone());
                            UserDetailHolder.changePhoneNumber(mActivity.cuid, getPhone());
                            mActivity.dismissLoading();
                        }

                        @Override
                        public void resetFailed(int error) {
                            PtaDebug.e(TAG, "设置失败：" + error);
                            ToastHolder.showErrorToast(mActivity, "遗憾，没设置成功！");
                            mActivity.dismissLoading();
                        }
                    });
        }

        /**
         * 绑定新的手机号码
         */
        final void bindPhoneNumber() {
            // Callbacks arrive on the main looper, and the password reset runs only after the
            // number is bound. The password is sent with the change request as well.
            new UserChangePhoneNumHandler(new IUserChangePhoneNum() {

                @Override
                public void onSuccess(int result) {
                    doSetPwd();
                }

                @Override
                public void onError(int error) {
                    PtaDebug.e(TAG, "设置失败：" + error);
                    ToastHolder.showErrorToast(mActivity, "设置失败");
                    mActivity.dismissLoading();
                }
            }, mActivity.getMainLooper()).changePhoneNum(mActivity.cuid, getPhone(), getPwd());
        }

        private void verificationOnClick() {

            // Taps during a countdown are ignored, so only one code request is made per minute.
            if (isWating) return;

            String mobile = mViewHolder.pta_phone_number.getEdit();
            // These checks use the raw edit text, not the normalized value from getPhone.
            if (StringUtils.isEmpety(mobile)) {
                ToastHolder.showErrorToast(mActivity, "请输入电话号码！");
                return;
            }
            if (!RegExpValidator.isHandlerPhone(mobile)) {
                ToastHolder.showErrorToast(mActivity, "手机号码不合法！");
                return;
            }
            // 2.向手机请求一个验证码
            verificationCodeLogic.request4Mobile(mobile, new RequestVerfityCodeListener() {
                @Override
                public void onSuccess(int result) {
                    ToastHolder.showErrorToast(mActivity, "验证码已发送..");
                }

                @Override
                public void onFail(int errcode) {
                    PtaDebug.e(TAG, "获取短信验证码失败:" + errcode);
                }
            });

            mViewHolder.btn_verification_code.setEnabled(false);

            Timer timer = new Timer();
            // The first run is immediate, then one run per second. Trace: the first run brings
            // waitTimes to 59000 and shows 59; the sixtieth run brings it to 0 and takes the else
            // branch.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Kept so the posted Runnable can cancel this task when the count ends.
                    final TimerTask timerTask = this;
                    waitTimes -= ONE_SECOND;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (waitTimes > 0) {
                                mViewHolder.btn_verification_code.setText(mActivity
                                        .getString(R.string.register_verification_code_wating, waitTimes / ONE_SECOND
                                                + ""));
                            } else {
                                // Cancelling the task stops further ticks, and the button is
                                // usable again.
                                timerTask.cancel();
                                mViewHolder.btn_verification_code.setEnabled(true);
                                mViewHolder.btn_verification_code
                                        .setText(R.string.register_verification_code_refresh);
                                isWating = false;
                                // The full minute is restored so the next request counts down from
                                // 60 again.
                                waitTimes = ONE_MINUTE;
                            }
                        }
                    });
                }
            }, 0, ONE_SECOND);

            isWating = true;

        }

        /**
         * Fires on every text change, so each edit that leaves a well-formed number sends a new
         * existence request.
         */
        private void listenPhoneText() {
            mViewHolder.pta_phone_number.setWatchListener(new LabelEditText.BuWatchListener() {
                @Override
                public void afterTextChanged(Editable s) {
                    // 只在该输入框输入后,出现下方小标签
                    if (RegExpValidator.isHandlerPhone(mViewHolder.pta_phone_number.getEdit())) {
                        mViewHolder.bu_phone_vv.startValidate();
                        // 若手机号格式正确,再向服务器进行校验
                        new ExistedCheckHandler(new IExistedCheckView() {
                            @Override
                            public void checkSuccess(int isExisted, int type) {
                                // A result of 1 means the number is taken: the view is marked
                                // failed and a toast is shown. Any other value passes.
                                if (1 == isExisted) {
                                    mViewHolder.bu_phone_vv.validateError();
                                    ToastHolder.showErrorToast(mActivity, "该手机号已存在,\n请换用其他号码！");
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
                        // An input that is not well formed clears the indicator instead of marking
                        // it failed.
                        mViewHolder.bu_phone_vv.resetValidate();
                    }
                }
            });
        }

        /**
         * Fields are checked in order (phone, code, password), and checking stops at the first
         * failure, so at most one toast is shown. For example, a valid phone with an empty code
         * shows the code error, and the password is not checked.
         */
        private boolean validate() {
            boolean valid = true;
            if (StringUtils.isEmpety(getPhone()) || !RegExpValidator.isHandlerPhone(getPhone())) {
                ToastHolder.showErrorToast(mActivity, R.string.register_phone_error);
                valid = false;
            } else {
                if (StringUtils.isEmpety(getValidateCode())) {
                    ToastHolder.showErrorToast(mActivity, R.string.register_verification_code_error);
                    valid = false;
                } else {
                    if (StringUtils.isEmpety(getPwd()) || !RegExpValidator.IsPassword(getPwd())) {
                        ToastHolder.showErrorToast(mActivity, R.string.register_pwd_error);
                        valid = false;
                    }
                }
            }
            return valid;
        }

        public void setPhone(String phone) {
            mViewHolder.pta_phone_number.setText(phone);
        }

        /**
         * The raw field is normalized through PhoneHolder; this value is what the server calls and
         * the local stores receive.
         */
        public String getPhone() {
            return PhoneHolder.getPhone(mViewHolder.pta_phone_number.getEdit());
        }

        public String getValidateCode() {
            return mViewHolder.let_verification_code.getEdit();
        }

        public String getPwd() {
            return mViewHolder.pta_pwd.getEdit();
        }

        /**
         * Must run before any click handling or getter, because it fills the view holder. It sets
         * this object as the click listener for both buttons and attaches the phone watcher.
         */
        @Override
        public void initUI(Object... params) {
            mViewHolder.pta_phone_number = (LabelEditText) mActivity.findViewById(R.id.pta_phone_number);
            mViewHolder.pta_pwd = (LabelEditText) mActivity.findViewById(R.id.pta_pwd);
            mViewHolder.let_verification_code = (LabelEditText) mActivity.findViewById(R.id.let_verification_code);
            mViewHolder.btn_verification_code = (Button) mActivity.findViewById(R.id.btn_verification_code);
            mViewHolder.bu_phone_vv = (BuValidateView) mActivity.findViewById(R.id.bu_phone_vv);
            mViewHolder.submit = (Button) mActivity.findViewById(R.id.b_submit);

            mViewHolder.submit.setOnClickListener(this);
            mViewHolder.btn_verification_code.setOnClickListener(this);
            listenPhoneText();
        }
    }

}
