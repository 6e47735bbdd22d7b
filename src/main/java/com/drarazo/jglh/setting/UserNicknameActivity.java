/*
 * Edits the user's nickname, checks it locally and then saves it to the server. onCreate reads the
 * current name from the "UserNick" extra before initView prefills the field. The confirm button
 * hides the keyboard, and only when checkInfo passes does setUserNickname hide the field, show the
 * spinner and send the name. Success returns the name under "nickname" with RESULT_OK, while
 * failure restores the field and offers a retry-or-cancel dialog.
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
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.widget.OnOKCancelListener;
import com.drarazo.jglh.widget.PromptDialogFragment;
import com.drarazo.protocol.user.UserUpdateHandler;
import com.drarazo.protocol.user.UserUpdateListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

/**
 * 修改昵称界面
 * 
 */
public class UserNicknameActivity extends FragmentActivity {
    /**
     * 返回按钮
     */
    protected ImageButton btnBack;
    protected ProgressBar pbNickname;
    protected EditText   etNickname;
    protected TextView   btnOK;
    /**
     * Comes from the launching intent and becomes null without the extra; initView prefills only a
     * non-empty value.
     */
    protected String user_nick="";
 
    
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry and lets the layout resize when it opens; both
        // requests precede setContentView.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        user_nick=getIntent().getStringExtra("UserNick");
        initView();
    }

    /**
     * 初始化界面
     */
    protected void initView() {
    	btnBack= (ImageButton) findViewById(R.id.btn_back);
    	btnBack.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			UserNicknameActivity.this.setResult(RESULT_CANCELED);
    			UserNicknameActivity.this.finish();
    		}
    	});
        pbNickname = (ProgressBar)findViewById(R.id.pb_nickname);
        etNickname = (EditText)findViewById(R.id.et_nickname);
        if(user_nick!=null && user_nick.length()>0)
        	etNickname.setText(user_nick);
        btnOK=(TextView)findViewById(R.id.btn_confirm);
        btnOK.setOnClickListener(new OnClickListener() {
        	
        	public void onClick(View v) {
        		KeyboardUtil.hideIme(UserNicknameActivity.this);
        		// The request goes out only when checkInfo passes; otherwise a toast explains why
        		// and the field stays editable.
        		if(checkInfo()){
        			setUserNickname();
        		}
        	}
        });
    }
    
    /**
     * Checks run in order and stop at the first failure: names containing any of the three listed
     * phrases, then names with a space, then empty names. Because the space test comes before the
     * empty test, "a b" and a name of only spaces both get the space message.
     */
    private boolean checkInfo() {
    	if (etNickname.getText().toString().contains("1041")||etNickname.getText().toString().contains("交通广播")||etNickname.getText().toString().contains("交广领航")) {
    		ToastHolder.showToast("昵称包含敏感字词!", 1000);
    		return false;
    	}else if (etNickname.getText().toString().contains(" ")) {
    		ToastHolder.showToast("昵称不能有空格", 1000);
    		return false;
    	}else if (StringUtils.isEmpety(etNickname.getText().toString())) {
    		ToastHolder.showToast("请输入昵称!", 1000);
    		return false;
    	}
    	return true;
    }
    
    /**
     * 设置昵称
     */
    protected void setUserNickname() {
        UserUpdateHandler handler = new UserUpdateHandler(new UserUpdateListener() {
            
            public void updateUserSuccess(int type) {
                Intent intent = new Intent();
                // Returns the field's text, which cannot change while it is hidden during the
                // request.
                intent.putExtra("nickname", etNickname.getEditableText().toString());
                setResult(RESULT_OK, intent);
                UserNicknameActivity.this.finish();
            }
            
            public void updateUserFailed(int error, int type) {
                pbNickname.setVisibility(View.INVISIBLE);
                etNickname.setVisibility(View.VISIBLE);
                PromptDialogFragment dialog = PromptDialogFragment.newInstance("错误", "您好，您的昵称未能修改成功，是否再次进行修改？");
                dialog.setOnOKCancelListener(new OnOKCancelListener() {
                    
                    public void onOK() {
                        // Retry reruns setUserNickname directly, without running checkInfo again.
                        setUserNickname();
                    }
                    
                    public void onCancel() {
                        UserNicknameActivity.this.setResult(RESULT_CANCELED);
                        UserNicknameActivity.this.finish();
                    }
                });
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                dialog.show(fragmentTransaction, "label");
            }
        }, Looper.getMainLooper());
        // GONE rather than INVISIBLE, so the field also gives up its space while the spinner
        // shows.
        etNickname.setVisibility(View.GONE);
        pbNickname.setVisibility(View.VISIBLE);
        String key = RadioApplication.getAuthority().getUid();
        String value = etNickname.getEditableText().toString();
        // The user's uid is the key, and 2 is the type passed with the name.
        handler.update(key, 2, value);
    }
    public  void onResume() {
        super.onResume();
        // Registers shake feedback only when isShakeCrash equals 1; onPause removes it every time.
        if(1==RadioApplication.isShakeCrash){
            PgyFeedbackShakeManager.register(UserNicknameActivity.this, "YOUR_PGYER_APP_ID");
        }
    }
    
    public  void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
}
