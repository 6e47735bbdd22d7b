/*
 * Collects a free-text suggestion and sends it, with the current user's uid, through
 * AdviceHandler. Tapping send hides the keyboard and calls submitAdvice, which rejects blank text
 * and otherwise shows the loading tip and hides the input while the request runs. The request
 * callbacks update the BuLoadingTip. Its listener closes the screen one second after success, or
 * dismisses the tip two seconds after an error, by posting on the handler field.
 */
package com.drarazo.jglh.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.platform.AdviceHandler;
import com.drarazo.protocol.platform.AdviceListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

public class AdviceActivity extends FragmentActivity {

    protected ImageButton btnBack;
    protected EditText etAdvice;
    protected Button btnOK;
    protected BuLoadingTip buLoadingTip;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The callback handles no messages. The handler only posts the delayed runnables from the
        // loading-tip listener, on the thread running onCreate.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg0) {
                return false;
            }

        });

        // Keeps the keyboard hidden on entry and resizes the layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Window setup happens before super.onCreate and setContentView, since the feature request
        // must come before any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        initView();
    }

    protected void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etAdvice = (EditText) findViewById(R.id.et_advice);

        buLoadingTip = (BuLoadingTip) findViewById(R.id.bu_load_tip);

        buLoadingTip.setBuLoadingTipListener(new BuLoadingTip.BuLoadingTipListener() {

            @Override
            public void success() {
                // 1000 ms lets the success message be read before the screen closes.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AdviceActivity.this.finish();
                    }

                }, 1000);
            }

            @Override
            public void loading() {
            }

            @Override
            public void error() {
                // After 2000 ms the tip is removed, leaving the input that adviceFailed made
                // visible again for another attempt.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        buLoadingTip.dismiss();
                    }
                }, 2000);
            }
        });

        btnOK = (Button) findViewById(R.id.btn_send);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hideIme(AdviceActivity.this);
                submitAdvice();
            }
        });
    }

    protected void submitAdvice() {

        String content = etAdvice.getEditableText().toString();

        // Trimming makes whitespace-only text count as empty: "   " trims to length 0, so only a
        // toast appears and nothing is sent.
        if (content.trim().length() <= 0) {
            ToastHolder.showErrorToast("请填写完整意见");
        } else {
            // This local AdviceHandler shadows the Handler field.
            AdviceHandler handler = new AdviceHandler(new AdviceListener() {

                @Override
                public void adviceSuccess(String adviceId) {
                    buLoadingTip.success("你的建议已收到，非常感谢！");
                }

                @Override
                public void adviceFailed(int errorcode) {
                    buLoadingTip.error("遗憾，发送失败，请再次尝试~");
                    etAdvice.setVisibility(View.VISIBLE);
                }
            }, Looper.getMainLooper());

            // The input stays hidden while the request is pending, and only the failure callback
            // shows it again.
            buLoadingTip.loding();
            etAdvice.setVisibility(View.GONE);
            handler.advice(RadioApplication.getAuthority().getUid(), content);
        }
    }
    
    
    
    //===============================================================    崩溃    ========================
    
    @Override
    public void onResume() {
        super.onResume();
        // Shake feedback registers only when the flag is 1, yet onPause always unregisters.
        if(RadioApplication.isShakeCrash == 1){
            PgyFeedbackShakeManager.register(this,"YOUR_PGYER_APP_ID");
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
}
