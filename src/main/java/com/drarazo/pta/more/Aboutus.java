/*
 * Shows the about screen: the layout goes in through the action bar setup, then an
 * AboutusMaster.Logic looks up the rows and handles their clicks.
 */
package com.drarazo.pta.more;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Aboutus extends PtaActivity implements AboutusMaster {
    private AboutusMaster.Logic logic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initActionBar(savedInstanceState, R.layout.pta_aboutus_detail);
        logic = new Logic(this, new ViewHolder());
        // This runs after the layout is set, since initUI finds its rows by id in this activity.
        logic.initUI();
    }

    @Override
    public void initActionBar(BuActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setTitle(R.string.aboutus_label);
    }
}
