/*
 * Packs a title, a URL and a flag into an intent's extras and starts WebBrowser with it, so any
 * screen can open a page with one static call.
 */
package com.drarazo.pta.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.other.WebBrowser;
import com.calrelor.pta.lib.misc.StartHelper;

/**
 * Opens a page in the in-app browser (WebBrowser reads "title", "url" and "newOpen"). With
 * openInNewBrowser the links followed from the page open in another browser.
 */
public final class WebBrowserHolder {

	/**
	 * Only static methods, so no instances.
	 */
	private WebBrowserHolder() {
	}

	public static void browser(Activity activity, String title, String url, boolean openInNewBrowser) {
		Intent intent = new Intent(activity, WebBrowser.class);
		Bundle bundle = new Bundle();
		// These keys must stay the same as the ones WebBrowser reads, or the page opens without
		// its title or URL.
		bundle.putString("title", title);
		bundle.putString("url", url);
		bundle.putBoolean("newOpen", openInNewBrowser);
		intent.putExtras(bundle);
		// StartHelper adds FLAG_ACTIVITY_NEW_TASK only for a context that is not an activity (see
		// StartHelperTest), so with an activity here the browser joins the caller's task.
		StartHelper.startActivity(activity, intent);
	}
}
