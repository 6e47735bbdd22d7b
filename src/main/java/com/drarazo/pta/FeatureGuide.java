/*
 * Shows the feature guide pager and leaves all its setup to FeatureGuidelogic. It builds the
 * pages, then the pager, then either jumps to the last page when the onBackPressed extra is true
 * or starts auto-advance. onDestroy cancels the timer so no more page turns are posted.
 */
package com.drarazo.pta;

import android.os.Bundle;

import com.drarazo.pta.app.PtaActivity;

public class FeatureGuide extends PtaActivity implements FeatureGuideMaster {

	private FeatureGuidelogic startuplogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState, R.layout.pta_startup);
		startuplogic = new FeatureGuidelogic(this, new FeatureGuideViewHolder());
		startuplogic.initUI(cuid);
		startuplogic.initViewPager();

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("onBackPressed")
				&& getIntent().getExtras().getBoolean("onBackPressed")) {
			startuplogic.toLastPage();
		} else {
			startuplogic.schedule();
		}
	}

	@Override
	protected void onDestroy() {
		startuplogic.cancelSchedule();
		super.onDestroy();
	}

}
