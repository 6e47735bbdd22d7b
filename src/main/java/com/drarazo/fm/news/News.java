/*
 * Hosts the real-time news screen: the activity sets up its layout and action-bar title, then
 * hands UI setup and result handling to NewsLogic, which it builds with itself as owner.
 */
package com.drarazo.fm.news;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class News extends PtaActivity implements NewsMaster {

	private NewsMaster.NewsLogic newsLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initActionBar(savedInstanceState, R.layout.fm_news);
		newsLogic = new NewsLogic(this);
		newsLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.main_real_time_news);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only after the base class has handled them, so NewsLogic sees
		// every returned request.
		newsLogic.onActivityResult(requestCode, resultCode, data);
	}

}
