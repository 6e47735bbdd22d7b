/*
 * Base fragment that loads the current account and its uid in onCreate, before the framework's own
 * onCreate runs, so subclasses can read them from then on.
 */
package com.drarazo.pta.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.mode.AccoutInfo;

public class PtaFragment extends Fragment {

	protected AccoutInfo accoutInfo;
	protected String cuid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.accoutInfo = PtaApplication.getAccoutInfo();
		this.cuid = this.accoutInfo.getUid();
		super.onCreate(savedInstanceState);
	}
}
