/*
 * Shows a news page in the action screen by overriding load and share. The news comes either from
 * the extras or as JSON from NewsItemSyncHandler, which this activity receives through onSuccess
 * and parses with Gson. Both routes pass through showNews to show, which closes the screen when
 * there is no url. The news field takes the place of the inherited action as what share hands to
 * ShareCommon.
 */
package com.drarazo.jglh.action;

import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.news.News;
import com.drarazo.fm.protocol.news.NewsItemSyncHandler;
import com.drarazo.jglh.setting.ShareCommon;
import com.drarazo.protocol.CommonGeneralListener;

/**
 * A news page: the news' url with the app's JS bridge. Extras: "news" (News), or "isFromJmsg"
 * with "newID" to load the news from the server; "isBack", "isShare" as in ActionDetailActivity.
 */
public class NewsDetailActivity extends ActionDetailActivity implements CommonGeneralListener<String> {

	private News news;

	@Override
	protected void load(Bundle extras) {
		if (extras.getBoolean("isFromJmsg")) {
			new NewsItemSyncHandler(this, Looper.getMainLooper()).syncNewsSingle(extras.getString("newID"));
		} else {
			showNews((News) extras.getSerializable("news"));
		}
	}

	private void showNews(News n) {
		news = n;
		show(n == null ? null : n.getTitle(), n == null ? null : n.getUrl());
	}

	@Override
	protected void share(ShareCommon shareCommon) {
		shareCommon.setmShareType(2);
		shareCommon.setNews(news);
		shareCommon.ShareCommonBy();
	}

	@Override
	public void onSuccess(int code, String message, String data) {
		try {
			// Null or empty data gives a null News, so show closes the screen; malformed JSON
			// throws and the catch closes it instead.
			showNews(new Gson().fromJson(data, News.class));
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onFailed(int code, String message) {
		finish();
	}
}
