/*
 * Activity that downloads one promoted app and offers to install it. It takes the app's
 * SpreadAppInfo from the launching intent and passes it to SpreadAppDownloadLogic.
 */
package com.drarazo.pta.more;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class SpreadAppDownload extends PtaActivity implements
		SpreadAppDownloadMaster {

	SpreadAppDownloadLogic appDownloadLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.pta_spread_app_download);

		appDownloadLogic = new SpreadAppDownloadLogic(this);

		// The key spreadAppInfo matches the one the list adapter puts. With no extras, initUI
		// never runs, so no views are bound and no download starts.
		if (getIntent() != null && getIntent().getExtras() != null) {
			appDownloadLogic.initUI(getIntent().getExtras()
					.getSerializable("spreadAppInfo"));
		}
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.update_down_load);
	}
}
