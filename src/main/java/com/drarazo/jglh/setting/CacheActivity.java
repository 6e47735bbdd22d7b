/*
 * Hosts the cache screen. It implements DataCacheMaster and hands itself to a DataCacheLogic,
 * whose initUI runs after the layout and back button are set up. The back button and every key
 * press set RESULT_OK with an empty intent for the caller.
 */
package com.drarazo.jglh.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

public class CacheActivity extends FragmentActivity implements DataCacheMaster {

    protected ImageButton btnBack;
    private DataCacheMaster.DataCacheLogic dataCacheLogic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cache);

        initView();
        // The logic object is built after setContentView and initView, and its UI is initialised
        // immediately.
        dataCacheLogic = new DataCacheMaster.DataCacheLogic(this);
        dataCacheLogic.initUI();
    }

    protected void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(RadioApplication.isShakeCrash == 1){
            PgyFeedbackShakeManager.register(this,"YOUR_PGYER_APP_ID");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PgyFeedbackShakeManager.unregister();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // RESULT_OK is set for any key, not only Back, before normal key handling; when Back
        // finishes the screen, the caller receives it.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        return super.onKeyDown(keyCode, event);
    }
}
