/*
 * Shows one news item with a share button in the action bar. The activity sets the keyboard mode,
 * inflates the layout, and creates NewsDetailLogic. It passes launch extras to that logic, and
 * share taps also go to it. No extras means initUI is never called.
 */
package com.drarazo.fm.news;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class NewsDetail extends PtaActivity implements NewsDetailMaster {

	private NewsDetailMaster.NewsDetailLogic newsDetailLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard starts hidden, and the window resizes when it opens so input fields stay
		// visible.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.initActionBar(savedInstanceState, R.layout.fm_news_detail, false);
		newsDetailLogic = new NewsDetailLogic(this);
		if (getIntent() != null && getIntent().getExtras() != null)
			newsDetailLogic.initUI(getIntent().getExtras());
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.addAction(new ShareAction());
		actionBar.setTitle(R.string.main_real_time_news);
	}

	/**
	 * The action-bar button delegates to newsDetailLogic, which is created in onCreate before any
	 * tap can happen.
	 */
	class ShareAction extends BuActionBar.AbstractAction {

		public ShareAction() {
			super(getResources().getDrawable(R.drawable.ic_share));
		}

		@Override
		public void performAction(View view) {
			newsDetailLogic.share();
		}

	}

}
