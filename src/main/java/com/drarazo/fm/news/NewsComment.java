/*
 * Shows the comment list for one news item, with UI work delegated to NewsCommentLogic.
 */
package com.drarazo.fm.news;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class NewsComment extends PtaActivity implements NewsCommentMaster {

	private NewsCommentMaster.NewsCommentLogic newsCommentLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initActionBar(savedInstanceState, R.layout.fm_news_comment);
		newsCommentLogic = new NewsCommentLogic(this);
		// Without extras there is no news item to load, so initUI and the first comment fetch are
		// skipped.
		if (getIntent() != null && getIntent().getExtras() != null)
			newsCommentLogic.initUI(getIntent().getExtras());
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.main_real_time_news);
	}

}
