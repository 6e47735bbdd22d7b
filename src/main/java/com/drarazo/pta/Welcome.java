/*
 * Starting screen: the constructor creates a directory through FileHolder, then onCreate inflates
 * the welcome layout and calls the logic's setup steps in order: UI, parameter list, timer,
 * version check.
 */
package com.drarazo.pta;

import android.os.Bundle;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.FileHolder;

public class Welcome extends PtaActivity implements WelcomeMaster {

    private WelcomeLogic welcomeLogic;

    public Welcome() {
	FileHolder.createDir();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initActionBar(savedInstanceState, R.layout.pta_welcome, false);
	welcomeLogic = new WelcomeLogic(this, new ViewHolder());
	welcomeLogic.initUI();
	welcomeLogic.sysPramasList();
	welcomeLogic.syncherTimer();
	welcomeLogic.checkVersion();
    }
}
