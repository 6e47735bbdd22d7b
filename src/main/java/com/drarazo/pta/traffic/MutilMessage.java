/*
 * Activity that lists several traffic messages. onCreate builds the action-bar helper, inflates
 * the layout through initActionBar, then feeds the list logic with the messages held by
 * PtaApplication. The action-bar callback gives a close-style bar titled with the report string.
 */
package com.drarazo.pta.traffic;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.ActionBarSetMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.widget.BuActionBar;

public class MutilMessage extends PtaActivity implements MutilMessageMaster,ActionBarSetMaster
{
    private MutilMessageLogic mutilMessageLogic;
    
    private ActionBarSetMaster.ActionBarSetLogic actionBarSetLogic;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Created first so it already exists when initActionBar(BuActionBar) uses it.
        actionBarSetLogic = new ActionBarSetMaster.ActionBarSetLogic(this);
        initActionBar(savedInstanceState,R.layout.pta_traffic_mutil_message);
        mutilMessageLogic = new MutilMessageMaster.MutilMessageLogic(this);
        // The messages come from the application-wide getter, not from the intent.
        mutilMessageLogic.initUI(PtaApplication.getMutilMessages());
    }

    @Override
    public void initActionBar(BuActionBar actionBar)
    {
      actionBarSetLogic.setCloseActionBar(actionBar);
        actionBar.setTitle(R.string.traffic_menu_report);
    }
    
}
