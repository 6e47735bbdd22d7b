/*
 * Shows the about screen. Three rows open HelpActivity with a SHOW_ACTION extra naming the page,
 * and a fourth row runs a version check. onCreate removes the title bar, inflates the layout and
 * wires the listeners in initView. A check result flows from VersionHandler's listener into
 * download, which builds a two-button dialog; when a newer version exists, that dialog can hand
 * the AppInformation to UpdateActivity and close this screen. Shake feedback is registered in
 * onResume only when RadioApplication.isShakeCrash is 1, and it is unregistered on every onPause.
 */
package com.drarazo.jglh.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.UpdateActivity;
import com.drarazo.pta.misc.VersionHolder;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.protocol.platform.AppInformation;
import com.drarazo.protocol.platform.VersionHandler;
import com.drarazo.protocol.platform.VersionListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

public class AboutActivity extends FragmentActivity {

    protected ImageButton btnBack;
    private RelativeLayout mRelativeLayout1;
    private RelativeLayout mRelativeLayout2;
    private RelativeLayout mRelativeLayout3;
    private RelativeLayout mRelativeLayout4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because requesting it
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);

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

        // Rows 1 to 3 differ only in the SHOW_ACTION value passed to HelpActivity: SHOW_LICENSE,
        // SHOW_WEBSITE or SHOW_BLOG.
        mRelativeLayout1 = (RelativeLayout) findViewById(R.id.about_us_rl1);
        mRelativeLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutActivity.this, HelpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SHOW_ACTION", "SHOW_LICENSE");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mRelativeLayout2 = (RelativeLayout) findViewById(R.id.about_us_rl2);
        mRelativeLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutActivity.this, HelpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SHOW_ACTION", "SHOW_WEBSITE");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mRelativeLayout3 = (RelativeLayout) findViewById(R.id.about_us_rl3);
        mRelativeLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AboutActivity.this, HelpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SHOW_ACTION", "SHOW_BLOG");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mRelativeLayout4 = (RelativeLayout) findViewById(R.id.about_us_rl4);
        mRelativeLayout4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
    }

    /**
     * Only a successful check shows a dialog, and not once the screen is closing. checkVersionFailed
     * and any exception thrown while creating or starting the check give the user no feedback.
     */
    public void checkVersion() {

        try {
            // The listener is paired with the main looper, the thread that owns this activity's
            // views and fragment manager. check() is called only after the handler is fully built.
            VersionHandler handler = new VersionHandler(new VersionListener() {

                @Override
                public void checkVersionFailed(int error) {
                }

                @Override
                public void checkVersionSuccess(AppInformation info) {
                    // A result can arrive after the user has left the screen, so no dialog
                    // fragment is added to a finishing activity.
                    if (isFinishing()) return;

                    // Both branches open the same dialog. The flag only selects the message and
                    // whether the second button launches the update screen.
                    if (VersionHolder.hasNewVersion(getApplicationContext(), info.getCode())) {// 有新版本

                        download(info, true);

                    } else {
                        download(info, false);
                    }
                }
            }, getMainLooper());
            handler.check();
        } catch (Exception e) {
        }
    }

    /**
     * isUpdata picks the dialog message and decides whether the button with the cancel listener
     * starts UpdateActivity or only dismisses the dialog.
     */
    private void download(final AppInformation appInfo, final Boolean isUpdata) {

        final AlertDialogFragment alert = new AlertDialogFragment();
        alert.setTitle_str("提示");
        
        if (isUpdata) {
            alert.setMessage_str("检测到系统有更新，是否下载更新？");
        } else {
            alert.setMessage_str("恭喜您,已是最新版!");
        }
        alert.setOKText("取消");
        alert.setBtnOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isVisible keeps dismiss from running on a dialog that is not currently showing.
                if (alert != null && alert.isVisible()) {
                    alert.dismiss();
                }
            }
        });

        alert.setCancelText("确定");
        alert.setBtnCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (isUpdata) {
                    if (alert != null && alert.isVisible()) {
                        alert.dismiss();
                    }

                    // The whole AppInformation travels as a Serializable extra under "version".
                    // finish() then removes the about screen, so leaving the update screen does
                    // not return here.
                    Intent intent = new Intent(AboutActivity.this, UpdateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("version", appInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    
                }else {
                    if (alert != null && alert.isVisible()) {
                        alert.dismiss();
                    }
                }
            }
        });

        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, where commit() would throw; the dialog is then not kept across a restore.
        getSupportFragmentManager().beginTransaction().add(alert, "alert").commitAllowingStateLoss();
    }
    
    //===============================================================    崩溃    ========================
    
    @Override
    public void onResume() {
        super.onResume();
        // Registration depends on the global flag being exactly 1, but onPause unregisters whether
        // or not registration happened.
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
