/*
 * Declares the action bar hook and the network check timer's delay and period.
 */
package com.drarazo.pta.app;

import com.drarazo.pta.widget.BuActionBar;

public interface IPtaActivity {

	void initActionBar(BuActionBar actionbar);

	interface INetWorkListen {
		long LISTEN_TIMES = 3000l;
		long DELAY_TIME = 1000l;

	}

}
