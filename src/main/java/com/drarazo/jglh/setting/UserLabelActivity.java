/*
 * Edits the user's signature text and saves it to the server. onCreate reads the current text from
 * the "UserLabel" extra before initView, so the field can be prefilled. The confirm button hides
 * the keyboard and calls setUserLabel, which hides the field, shows the spinner and sends the
 * text. Success returns the text under "label" with RESULT_OK, while failure restores the field
 * and opens a retry-or-cancel dialog.
 */
package com.drarazo.jglh.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.widget.OnOKCancelListener;
import com.drarazo.jglh.widget.PromptDialogFragment;
import com.drarazo.protocol.user.UserUpdateHandler;
import com.drarazo.protocol.user.UserUpdateListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

/**
 * 个性签名修改界面
 * 
 */
public class UserLabelActivity extends FragmentActivity {
    
    /**
     * 返回按钮
     */
    protected ImageButton btnBack;
    protected TextView btnOK;
    protected EditText etLabel;
    protected ProgressBar pbLabel;
    /**
     * Set from the launching intent, so it becomes null when the caller sent no extra; initView
     * checks for that.
     */
    protected String user_able = "";

    
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and resizes the layout when it opens. Like the
        // no-title request, it is set before setContentView.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        // Read before initView, which uses it to prefill the field.
        user_able = getIntent().getStringExtra("UserLabel");
        initView();
    }

    /**
     * 初始化界面
     */
    protected void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {

            
            public void onClick(View v) {
                UserLabelActivity.this.setResult(RESULT_CANCELED);
                UserLabelActivity.this.finish();
            }
        });
        etLabel = (EditText) findViewById(R.id.et_user_label);
        // A null or empty extra leaves the field as the layout defines it.
        if (user_able != null && user_able.length() > 0)
            etLabel.setText(user_able);

        pbLabel = (ProgressBar) findViewById(R.id.pb_label);

        btnOK = (TextView) findViewById(R.id.btn_confirm);
        btnOK.setOnClickListener(new OnClickListener() {

            
            public void onClick(View v) {
                KeyboardUtil.hideIme(UserLabelActivity.this);
                // No validation runs here, so empty text is sent as well.
                setUserLabel();
            }
        });
    }

    /**
     * 设置个性签名
     */
    protected void setUserLabel() {
        UserUpdateHandler handler = new UserUpdateHandler(new UserUpdateListener() {

            
            public void updateUserSuccess(int type) {
                Intent intent = new Intent();
                // Reads the field again at success time; it still holds the text that was sent,
                // because the field stays hidden while the request runs.
                intent.putExtra("label", etLabel.getEditableText().toString());
                setResult(RESULT_OK, intent);
                UserLabelActivity.this.finish();
            }

            
            public void updateUserFailed(int errorcode, int type) {
                pbLabel.setVisibility(View.INVISIBLE);
                etLabel.setVisibility(View.VISIBLE);
                PromptDialogFragment dialog = PromptDialogFragment.newInstance("错误", "您好，您的签名未能修改成功，是否再次进行修改？");
                dialog.setOnOKCancelListener(new OnOKCancelListener() {

                    
                    public void onOK() {
                        // Retry rebuilds the handler and resends whatever the field now holds.
                        setUserLabel();
                    }

                    
                    public void onCancel() {
                        UserLabelActivity.this.setResult(RESULT_CANCELED);
                        UserLabelActivity.this.finish();
                    }
                });
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                dialog.show(fragmentTransaction, "label");
            }
        }, Looper.getMainLooper());
        // Hiding the field while the spinner shows keeps the text from changing during the
        // request.
        etLabel.setVisibility(View.INVISIBLE);
        pbLabel.setVisibility(View.VISIBLE);
        String key = RadioApplication.getAuthority().getUid();
        String value = etLabel.getEditableText().toString();
        // The user's uid is the key, and 3 is the type passed with the text.
        handler.update(key, 3, value);
    }
    
    public  void onResume() {
        super.onResume();
        // Registers shake feedback only when isShakeCrash equals 1; onPause unregisters
        // unconditionally.
        if(1==RadioApplication.isShakeCrash){
            PgyFeedbackShakeManager.register(UserLabelActivity.this, "YOUR_PGYER_APP_ID");
        }
    }
    
    public  void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
}
