/*
 * Lets the signed-in user pick male or female and saves the choice to the server. onCreate
 * inflates the layout and wires the rows through initView, then reads the stored gender from
 * RadioApplication's user info to place the checkmark. Tapping a row stores 0 or 1 in the gender
 * field and calls setUserGender, which hides the content, shows the spinner and sends the update.
 * Success returns a text label to the caller with RESULT_OK, while failure restores the content
 * and offers a retry-or-cancel dialog. onResume and onPause pair shake-feedback registration with
 * its removal.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.widget.OnOKCancelListener;
import com.drarazo.jglh.widget.PromptDialogFragment;
import com.drarazo.protocol.user.UserUpdateHandler;
import com.drarazo.protocol.user.UserUpdateListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

public class UserGenderActivity extends FragmentActivity {
    
    protected ImageButton btnBack;
    protected RelativeLayout llMale;
    protected RelativeLayout llFemale;
    protected TextView mMaleTx;
    protected TextView mFemaleTx;
    private ImageView mMaleSelect;
    private ImageView mFemaleSelect;
    protected ProgressBar pbGender;
    protected LinearLayout llContent;

    /**
     * Holds the current choice: it is loaded from user info in onCreate, then overwritten by the
     * row listeners before each update is sent.
     */
    protected int gender;

    
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gender);
        initView();
        RadioApplication app = (RadioApplication) getApplication();
        this.gender = app.getUserInfo().getDetail().getGender();
        // A stored value of 1 shows the male checkmark; every other value, including 0, shows the
        // female one.
        if (this.gender == 1) {
            mMaleSelect.setVisibility(View.VISIBLE);
            mFemaleSelect.setVisibility(View.INVISIBLE);
        } else {
            mMaleSelect.setVisibility(View.INVISIBLE);
            mFemaleSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化界面
     */
    protected void initView() {
        mMaleTx = (TextView)findViewById(R.id.male_tx);
        mFemaleTx = (TextView)findViewById(R.id.female_tx);
       
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        // Back leaves without saving and reports RESULT_CANCELED to the caller.
        btnBack.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                UserGenderActivity.this.setResult(RESULT_CANCELED);
                UserGenderActivity.this.finish();
            }
        });
        llContent = (LinearLayout) findViewById(R.id.ll_gender_content);
        llMale = (RelativeLayout) findViewById(R.id.ll_gender_male);
        // The male row sets gender to 0 and the female row sets it to 1; setUserGender adds one
        // before sending.
        llMale.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                gender = 0;
                setUserGender();
            }
        });
        llFemale = (RelativeLayout) findViewById(R.id.ll_gender_female);
        llFemale.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
               
                gender = 1;
                setUserGender();
            }
        });
        mMaleSelect = (ImageView)findViewById(R.id.male_select_img);
        mFemaleSelect=(ImageView)findViewById(R.id.female_select_img);
        pbGender = (ProgressBar) findViewById(R.id.pb_gender);
    }

    /**
     * 修改性别
     */
    protected void setUserGender() {
        
        // The handler receives the main Looper because its callbacks change views and finish the
        // activity, which Android allows only on the main thread.
        UserUpdateHandler handler = new UserUpdateHandler(new UserUpdateListener() {

            
            public void updateUserSuccess(int type) {
                Intent intent = new Intent();
                // Returns a text label rather than the number: gender 0 yields the first string
                // and 1 the second, matching the row that was tapped.
                intent.putExtra("gender", gender == 0 ? "男" : "女");  
                setResult(RESULT_OK, intent);
                UserGenderActivity.this.finish();
            }

            
            public void updateUserFailed(int errorcode, int type) {
                pbGender.setVisibility(View.INVISIBLE);
                llContent.setVisibility(View.VISIBLE);
                PromptDialogFragment dialog = PromptDialogFragment.newInstance("错误", "您好，您的签名未能修改成功，是否再次进行修改？");
                // OK reruns setUserGender, which builds a fresh handler and shows the spinner
                // again; cancel ends the screen with RESULT_CANCELED.
                dialog.setOnOKCancelListener(new OnOKCancelListener() {

                    
                    public void onOK() {
                        setUserGender();
                    }

                    
                    public void onCancel() {
                        UserGenderActivity.this.setResult(RESULT_CANCELED);
                        UserGenderActivity.this.finish();
                    }
                });
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                dialog.show(fragmentTransaction, "label");
            }
        }, Looper.getMainLooper());
        
        // Invisible views take no touches, so swapping the content for the spinner keeps the rows
        // from being tapped again while the request is pending.
        pbGender.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.INVISIBLE);
        String key = RadioApplication.getAuthority().getUid();
        // The server value is one more than the field: male (0) sends "1" and female (1) sends
        // "2".
        String value = String.format("%d", gender + 1);
        // The user's uid is the key, and 7 is the type passed alongside the value.
        handler.update(key, 7, value);
    }
    
    public  void onResume() {
        super.onResume();
        // Shake feedback is registered only when RadioApplication.isShakeCrash equals 1, but
        // onPause unregisters every time.
        if(1==RadioApplication.isShakeCrash){
            PgyFeedbackShakeManager.register(UserGenderActivity.this, "YOUR_PGYER_APP_ID");
        }
    }
    
    public  void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
}
