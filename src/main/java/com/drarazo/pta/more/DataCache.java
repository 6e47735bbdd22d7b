/*
 * Hosts the data cache screen: it sets the layout, titles the action bar and hands row lookup,
 * size display and clearing to a DataCacheMaster.Logic.
 */
package com.drarazo.pta.more;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class DataCache extends PtaActivity implements DataCacheMaster {

    private DataCacheMaster.Logic logic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initActionBar(savedInstanceState, R.layout.pta_data_cache);
        logic = new Logic(this, new ViewHolder());
        // initUI also starts measuring all three folders in the background.
        logic.initUI();
    }

    @Override
    public void initActionBar(BuActionBar actionBar) {
        super.initActionBar(actionBar);
        actionBar.setTitle(R.string.data_cache_label);
    }

}
