/*
 * Hosts the settings screen, hands its setup to MoreLogic and forwards resume and activity-result
 * events to it.
 */
package com.drarazo.pta.more;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class More extends PtaActivity implements MoreMaster {
    private MoreMaster.MoreLogic moreLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActionBar(savedInstanceState, R.layout.pta_more);
        moreLogic = new MoreLogic(this);
        moreLogic.initUI();
    }

    @Override
    public void initActionBar(BuActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setTitle(R.string.prompt_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update runs on every resume, including the first one after onCreate, so the logic
        // refreshes whenever the user returns from a child screen.
        moreLogic.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started for a result are passed on to the logic unchanged, after
        // the base class has handled them.
        moreLogic.onActivityResult(requestCode, resultCode, data);
    }

}
