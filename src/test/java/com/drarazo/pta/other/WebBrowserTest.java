/*
 * Both tests start the stub server and wait for the account. openAWebPage calls
 * WebBrowserHolder.browser from a bare activity, builds WebBrowser from the intent it started, and
 * checks the loaded URL and the action-bar title. It then calls the WebViewClient's
 * shouldOverrideUrlLoading directly, expecting the link to be handed to an ACTION_VIEW intent.
 * aboutScreenOpensServedHelpPage follows the help entry of Aboutus into WebBrowser and opens a
 * real HTTP connection to the loaded URL, so that URL must point at the running stub server.
 */
package com.drarazo.pta.other;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.more.Aboutus;
import com.drarazo.pta.web.WebBrowserHolder;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The in-app browser (WebBrowserHolder, WebBrowser): the page is loaded under its title, and with
 * "open in another browser" a link followed leaves the app. The About screen's help page comes
 * from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	@Test
	public void openAWebPage() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The last argument, true, asks for followed links to open outside the app; the override
		// check below depends on it.
		WebBrowserHolder.browser(from, "Help", "http://127.0.0.1/help/index.html", true);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), intent.getComponent().getClassName());

		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
		WebView page = (WebView) browser.findViewById(R.id.common_web_view);
		assertEquals("http://127.0.0.1/help/index.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("Help", ((TextView) browser.findViewById(R.id.actionbar_title)).getText().toString());

		// Returning true means the web view does not load the link itself; the intent started in
		// its place is read next.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/help/more.html"));
		Intent away = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, away.getAction());
		assertEquals("http://127.0.0.1/help/more.html", away.getDataString());
	}

	@Test
	public void aboutScreenOpensServedHelpPage() throws Exception {
		Aboutus about = Robolectric.buildActivity(Aboutus.class).setup().get();
		about.findViewById(R.id.aboutus_help).performClick();
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, shadowOf(about).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) browser.findViewById(R.id.common_web_view)).getLastLoadedUrl();
		// A plain HTTP connection, not the shadowed web view, so the 200 shows that the stub
		// server really serves the page.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}
}
