/*
 * Hosts the feedback screen. It sets the layout and keyboard behaviour, builds an
 * AdviceMaster.Logic for the text field, and adds a send action to the action bar that calls that
 * logic.
 */
package com.drarazo.pta.more;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Advice extends PtaActivity implements AdviceMaster {

    private AdviceMaster.Logic logic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard open on entry and resizes the layout so the text field stays
        // visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initActionBar(savedInstanceState, R.layout.pta_advice);
        logic = new Logic(this, new ViewHolder());
        logic.initUI();
    }

    @Override
    public void initActionBar(BuActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setTitle(R.string.aboutus_feedback);
        actionBar.addAction(new SaveAction());
    }

    class SaveAction extends BuActionBar.AbstractAction {

        public SaveAction() {
            super(Advice.this.getString(R.string.prompt_send));
        }

        @Override
        public void performAction(View view) {
            // The logic field is read when the action is tapped, not when the action is built, so
            // it only needs to be set by the time of the tap.
            logic.send();
        }
    }
}
