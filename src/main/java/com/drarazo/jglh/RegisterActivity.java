/*
 * Runs the phone-number registration screen as a chain of server calls: tapping the code button
 * checks whether the phone is already registered, and only an unused number goes on to request an
 * SMS code and start a countdown. Tapping register first runs local field checks, then verifies
 * the code remotely, and only a verified code leads to the register request, whose success stores
 * the authority and user info in the application and finishes the screen. All protocol callbacks
 * are delivered on the main looper, so they update views directly. The countdown shares timer,
 * task and ticks between the code-success callback, the Timer thread, the handler and onDestroy.
 */
package com.drarazo.jglh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.setting.HelpActivity;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.auth.CodeVerificateHandler;
import com.drarazo.protocol.auth.CodeVerificateListener;
import com.drarazo.protocol.auth.ExistedCheckHandler;
import com.drarazo.protocol.auth.ExistedCheckListener;
import com.drarazo.protocol.auth.RegisterHandler;
import com.drarazo.protocol.auth.RegisterListener;
import com.drarazo.protocol.auth.VerificateCodeRequestHandler;
import com.drarazo.protocol.auth.VerificateCodeRequestListener;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class RegisterActivity extends BaseActivity
{
    /**
     * Result codes passed to setResult: the back button reports REGISTER_CANCEL and a completed
     * registration reports REGISTER_SUCCESS.
     */
    public static final int REGISTER_SUCCESS = 0;
    public static final int REGISTER_CANCEL = 1;

    /**
     * Length of the countdown in seconds; the handler receives one tick per second and compares
     * its tick count against this value.
     */
    public static final int CODE_INTERVAL = 120;

    protected ImageButton btnBack;

    protected EditText etPhone;
    protected EditText etNick;
    protected EditText etVerificate;
    protected EditText etPassword;
    protected TextView tvLicense;

    protected TextView tv_register_license2;

    protected static final int PHONE_LENGTH = 11;
    protected Button btnVerificate;
    protected Button btnRegister;

    protected BuLoadingTip pbVerificate;
    protected BuLoadingTip pbRegister;

    /**
     * Countdown state: timer and task start as null and are set back to null when the countdown
     * ends or the screen is destroyed, so null checks tell whether one is running.
     */
    protected Timer timer = null;
    protected TimerTask task;
    protected int ticks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run after the layout is set, because each of its findViewById lookups
        // depends on that layout.
        initChildView(savedInstanceState, R.layout.activity_register, false);
        initView();
    }

    protected void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller is told registration was cancelled before the screen closes.
                setResult(REGISTER_CANCEL);
                finish();
            }
        });
        etPhone = (EditText) findViewById(R.id.et_register_phone);

        tvLicense = (TextView) findViewById(R.id.tv_register_license);
        tv_register_license2 = (TextView) findViewById(R.id.tv_register_license2);

        tvLicense.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both license labels start HelpActivity with the same SHOW_ACTION extra.
                Intent intent = new Intent(RegisterActivity.this, HelpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SHOW_ACTION", "SHOW_LICENSE");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tv_register_license2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RegisterActivity.this, HelpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SHOW_ACTION", "SHOW_LICENSE");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        pbVerificate = (BuLoadingTip) findViewById(R.id.pb_request_waiting);

        btnVerificate = (Button) findViewById(R.id.btn_register_verificate);
        btnVerificate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flow starts only for a number that isMobile accepts; the spinner and waiting
                // text are shown before the existence check, and each failure callback later
                // restores the button text and enables it and the phone field.
                String phone = etPhone.getText().toString();
                if (isMobile(phone)) {
                    pbVerificate.loding();
                    btnVerificate.setText("请稍后");

                    checkExists();
                } else {
                    ToastHolder.showErrorToast("手机号码输入错误！", 1000);
                }
            }
        });

        etVerificate = (EditText) findViewById(R.id.et_register_verificate);
        etPassword = (EditText) findViewById(R.id.et_register_password);
        etNick = (EditText) findViewById(R.id.et_register_nick);

        pbRegister = (BuLoadingTip) findViewById(R.id.pb_registe_waiting);
        btnRegister = (Button) findViewById(R.id.btn_register_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the code check is started here; the register request is sent from
                // verificateSuccess, so the spinner stays visible until a verify or register
                // callback hides it.
                if (checkInfo()) {
                    verificate();
                    btnRegister.setText("正在注册...");
                    pbRegister.loding();
                }
            }
        });
    }

    /**
     * Checks run in order, and the first failing one shows its toast and returns false. For
     * example, a password "ab cd" is rejected for its space before length is checked, and "abc12"
     * passes the space and empty checks but fails the six-character minimum.
     */
    private boolean checkInfo() {
        if (StringUtils.isEmpety(etVerificate.getText().toString())) {
            ToastHolder.showToast("请输入验证码!", 1000);

        } else if (etPassword.getText().toString().contains(" ")) {
            ToastHolder.showToast("密码不能有空格", 1000);

        } else if (StringUtils.isEmpety(etPassword.getText().toString())) {
            ToastHolder.showToast("请输入密码!", 1000);

        } else if (StringUtils.isEmpety(etNick.getText().toString())) {
            ToastHolder.showToast("请输入昵称!", 1000);

        } else if (etPassword.getText().toString().length() < 6) {
            ToastHolder.showToast("密码长度最少6位!", 1000);

        } else if (etNick.getText().toString().contains("1041") || 
        		etNick.getText().toString().contains("交通广播") ||
        		etNick.getText().toString().contains("交广领航")) {
            // A nickname containing any of the three listed substrings is refused; the test is a
            // plain substring match.
            ToastHolder.showToast("昵称包含敏感字词!", 1000);

        } else {
            return true;
        }
        return false;
    }

    /**
     * Asks the server whether the trimmed phone is registered. An isExists of 1 means the number
     * is taken and resets the button; any other value goes straight on to getVerificateCode.
     */
    protected void checkExists() {
        ExistedCheckHandler checker = new ExistedCheckHandler(new ExistedCheckListener() {

            @Override
            public void checkSuccess(int isExists, int flowId) {
                if (isExists == 1) {
                    ToastHolder.showToast("手机号已注册, 请重新输入一个手机号！", 1000);
                    if (null != pbVerificate) {
                        pbVerificate.setVisibility(View.GONE);
                    }
                    btnVerificate.setText("获取");
                    btnVerificate.setEnabled(true);
                    etPhone.setEnabled(true);
                } else {
                    getVerificateCode();
                }
            }

            @Override
            public void checkFailed(int errorcode, int flowId) {
                ToastHolder.showToast("获取验证码失败，请再次获取！", 1000);
                if (null != pbVerificate) {
                    pbVerificate.setVisibility(View.GONE);
                }
                btnVerificate.setText("获取");
                btnVerificate.setEnabled(true);
                etPhone.setEnabled(true);
            }
        }, Looper.getMainLooper());

        String phone = etPhone.getEditableText().toString().trim();
        checker.check(phone, 1);
    }

    protected void getVerificateCode() {
        VerificateCodeRequestHandler requestor = new VerificateCodeRequestHandler(//
                new VerificateCodeRequestListener() {

                    @Override
                    public void requestVerificationCodeFailed(int errorcode, int flowId) {
                        ToastHolder.showToast("获取验证码失败，请重新获取！", 1000);
                        if (null != pbVerificate) {
                            pbVerificate.setVisibility(View.GONE);
                        }
                        btnVerificate.setText("获取");
                        btnVerificate.setEnabled(true);
                        etPhone.setEnabled(true);
                    }

                    @Override
                    public void requestVerificationCodeSuccess(int result, int flowId) {
                        if (null != pbVerificate) {
                            pbVerificate.setVisibility(View.GONE);
                        }
                        // The label shows the full interval at once. ticks is reset and any
                        // earlier timer, task and queued tick messages are cleared, so a second
                        // request never runs two countdowns at once.
                        btnVerificate.setText(CODE_INTERVAL + " s");
                        ticks = 0;
                        if (null != timer) {
                            timer.cancel();
                        }
                        if (null != task) {
                            task.cancel();
                        }
                        handler.removeMessages(0);
                        // The first tick comes after one second and then every second. run
                        // executes on the Timer thread, so it only posts message 0 to the
                        // main-thread handler instead of touching the button.
                        timer = new Timer();
                        task = new TimerTask() {

                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                            }
                        };
                        timer.schedule(task, 1000, 1000);
                    }
                }, //
                getMainLooper());

        requestor.request(etPhone.getText().toString(), 1);
    }

    /**
     * Runs on the main looper for each tick. The button is disabled from the first tick on, and
     * the label counts down from CODE_INTERVAL minus ticks.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ticks++;
            // Example: after tick 119 the label reads "1 s". At tick 120 the button is enabled
            // again with its original text, and both timer and task are cancelled and cleared.
            if (ticks >= CODE_INTERVAL) {
                btnVerificate.setEnabled(true);
                btnVerificate.setText("获取");
                timer.cancel();
                timer = null;
                task.cancel();
                task = null;
            } else {
                btnVerificate.setEnabled(false);
                String info = new StringBuilder(String.valueOf(CODE_INTERVAL - ticks)).append(" s").toString();
                btnVerificate.setText(info);
            }
            return true;
        }
    });

    /**
     * Sends the phone and the entered code for checking; a correct code continues directly into
     * registe, keeping the register spinner running.
     */
    protected void verificate() {
        CodeVerificateHandler verificator = new CodeVerificateHandler(//
                new CodeVerificateListener() {

                    @Override
                    public void verificateFailed(int errorcode, int flowId) {
                        ToastHolder.showToast("验证码输入错误，请重新输入验证码！", 1000);
                        // A wrong code resets the register button and hides the spinner so the
                        // user can retry; the code countdown keeps running.
                        btnRegister.setText("注册");
                        if (null != pbRegister) {
                            pbRegister.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void verificateSuccess(int result, int flowId) {
                        registe();
                    }
                }, //
                getMainLooper());

        String phone = etPhone.getText().toString();
        String code = etVerificate.getText().toString();
        verificator.verificate(phone, code, 1);
    }

    /**
     * Sends phone, password and nickname, with empty strings in the first and last positions. A
     * failure resets the button the same way a failed verification does.
     */
    protected void registe() {
        RegisterHandler registe = new RegisterHandler(//
                new RegisterListener() {

                    @Override
                    public void registeFailed(int errorcode) {
                        ToastHolder.showToast("注册失败，请重试！", 1000);
                        btnRegister.setText("注册");
                        if (null != pbRegister) {
                            pbRegister.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void registeSuccess(Authority authority) {
                        ToastHolder.showToast("恭喜您，注册成功！", 1000);
                        // The authority is stored statically on RadioApplication. The user info is
                        // built here from its uid, a fixed type of 1, the trimmed phone and the
                        // nickname, and is set on the application instance.
                        RadioApplication app = (RadioApplication) getApplication();
                        RadioApplication.setAuthority(authority);
                        UserInformation info = new UserInformation();
                        UserDetail detail = new UserDetail();
                        detail.setUid(authority.getUid());
                        detail.setType(1);
                        detail.setPhone(etPhone.getEditableText().toString().trim());
                        detail.setName(etNick.getText().toString());
                        info.setDetail(detail);
                        app.setUserInfo(info);

                        // The caller receives REGISTER_SUCCESS only after the application state
                        // above is set.
                        setResult(REGISTER_SUCCESS);
                        finish();
                    }
                }, //
                getMainLooper());

        String phone = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        String nick = etNick.getText().toString();
        registe.registe("", phone, password, nick, "");
    }

    /**
     * Accepts exactly eleven digits beginning with 1. For example, "12345678901" matches, while
     * "22345678901" (wrong first digit) and "1234567890" (ten digits) do not. The pattern is
     * compiled again on every call.
     */
    protected boolean isMobile(final String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("^((1[0-9]))\\d{9}$"); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        return b;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shake feedback is registered only while the application's isShakeCrash flag equals 1,
        // but onPause unregisters it every time.
        if (RadioApplication.isShakeCrash == 1) {
            PgyFeedbackShakeManager.register(this, "YOUR_PGYER_APP_ID");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }

    @Override
    public void onDestroy() {
        // The spinner references are nulled so that callbacks arriving later skip them through
        // their null checks. The timer and task are cancelled so no further ticks are posted.
        pbRegister = null;
        pbVerificate = null;

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != task) {
            task.cancel();
            task = null;
        }

        super.onDestroy();
    }
}
