/*
 * Follows one news item from the list to its web page and on to its comment screen, then writes a
 * comment and checks both the screen and the stub server. The item is added on PtaBackend while
 * comments are stored by Fm1041Routes, and the returned item map shows the comment count the route
 * raised.
 */
package com.drarazo.fm.news;

import static com.drarazo.fm.FmTests.await;
import static com.drarazo.fm.FmTests.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.fm.FmTests;
import com.drarazo.pta.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Fm1041Routes;
import server.PtaBackend;

/**
 * The station's news: a news item read from the list, then a comment written on it that the comment list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentTest {

	@Before
	public void setUp() throws Exception {
		FmTests.start();
	}

	@Test
	public void commentOnANewsItemIsListed() throws Exception {
		Map<String, Object> item = PtaBackend.addNews("Bridge closed tonight", "", "The north bridge closes at ten.",
				System.currentTimeMillis());
		Activity news = Robolectric.buildActivity(News.class).setup().get();
		ListView newsList = (ListView) news.findViewById(R.id.common_listView);
		// Two rows for one item; the item is at row 1.
		await(() -> newsList.getAdapter().getCount() == 2);
		View row = newsList.getAdapter().getView(1, null, newsList);
		assertEquals("Bridge closed tonight", ((TextView) row.findViewById(R.id.fm_news_title)).getText().toString());
		newsList.performItemClick(row, 1, 1);

		Intent read = awaitStarted(news);
		Activity detail = Robolectric.buildActivity(NewsDetail.class, read).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.common_web_view);
		assertEquals("file:///android_asset/news/detail_page_web.html", shadowOf(web).getLastLoadedUrl());
		// The page is a bundled asset; the item's body reaches it through the interface registered
		// as newsDetail.
		String data = ((NewsDetailJavaScriptInterface) shadowOf(web).getJavascriptInterface("newsDetail")).getJavaScriptDatas();
		assertTrue(data, data.contains("The north bridge closes at ten."));
		// The click goes to the click_iv inside the comment count view, which is what opens
		// NewsComment.
		detail.findViewById(R.id.news_comment_count).findViewById(R.id.click_iv).performClick();

		Activity comments = Robolectric.buildActivity(NewsComment.class, awaitStarted(detail)).setup().get();
		ListView commentList = (ListView) comments.findViewById(R.id.common_listView);
		// news_comment_do shows the comment box; text typed in its comment_edit is sent by the
		// click_iv inside comment_submit.
		comments.findViewById(R.id.news_comment_do).performClick();
		View box = comments.findViewById(R.id.bu_comment_box);
		assertEquals(View.VISIBLE, box.getVisibility());
		((EditText) box.findViewById(R.id.comment_edit)).setText("Take the ring road");
		box.findViewById(R.id.comment_submit).findViewById(R.id.click_iv).performClick();

		// Once answered, the comment is at row 1 with the name FmTests.start gave the account, and
		// the box is hidden again.
		await(() -> commentList.getAdapter().getCount() == 2);
		View comment = commentList.getAdapter().getView(1, null, commentList);
		assertEquals("Take the ring road", ((TextView) comment.findViewById(R.id.fm_comment_detail)).getText().toString());
		assertEquals("Driver", ((TextView) comment.findViewById(R.id.fm_user_name)).getText().toString());
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(1, Fm1041Routes.comments.size());
		// The route raised the item's own count to 1.
		assertEquals(1, item.get("commentCount"));
	}
}
