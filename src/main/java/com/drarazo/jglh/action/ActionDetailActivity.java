/*
 * Shows one action's web page in a WebView whose JavaScript can call back into the app through a
 * JSKitTool bridge. onCreate wires the back and share buttons, sets up the WebView and hands the
 * extras to load. load either reads an Action from the extras or asks the server and waits for
 * syncActionSuccess or syncActionFailed. Both routes end in show, which closes the screen when no
 * url is known. The action field is what share later passes to ShareCommon, so it stays null until
 * a page has been found; subclasses override load and share to reuse the screen for other content.
 */
package com.drarazo.jglh.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.action.ActionSyncHandler;
import com.drarazo.fm.protocol.action.ActionSyncListener;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.JSKitTool;
import com.drarazo.jglh.setting.ShareCommon;
import com.drarazo.pta.R;

import java.util.List;

/**
 * An activity or event page: the action's url in a WebView with the app's JS bridge (JSKitTool).
 * Extras: "action" (Action), or "isFromJmsg" with "actionID" to load the action from the server;
 * "isBack" shows the back button, "isShare" the share button.
 */
public class ActionDetailActivity extends BaseActivity implements ActionSyncListener {

	protected WebView webView;
	protected Action action;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.activity_action_detail, false);
		Bundle extras = getIntent().getExtras();
		// Without extras there is nothing to show, and load would dereference null, so the screen
		// closes before any view is looked up.
		if (extras == null) {
			finish();
			return;
		}
		View back = findViewById(R.id.btn_back);
		// getBoolean gives false for a missing key, so each button stays INVISIBLE, still holding
		// its layout space, unless the caller asks for it.
		back.setVisibility(extras.getBoolean("isBack") ? View.VISIBLE : View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View share = findViewById(R.id.btn_share);
		share.setVisibility(extras.getBoolean("isShare") ? View.VISIBLE : View.INVISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(new ShareCommon(ActionDetailActivity.this));
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript must be on for the page to reach the bridge, which it sees as the object
		// named "JSKitTool"; setting a plain WebViewClient keeps link navigation inside this
		// WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new JSKitTool(this, webView), "JSKitTool");
		load(extras);
	}

	protected void load(Bundle extras) {
		if (extras.getBoolean("isFromJmsg")) {
			// The answer comes back through this activity's syncActionSuccess or syncActionFailed;
			// until then action stays null.
			new ActionSyncHandler(this, Looper.getMainLooper()).syncActionSingle(extras.getString("actionID"));
		} else {
			action = (Action) extras.getSerializable("action");
			// A missing "action" extra gives null for both title and url, and show then closes the
			// screen.
			show(action == null ? null : action.getTitle(), action == null ? null : action.getUrl());
		}
	}

	/** Shows the page, or closes the screen when there is none. */
	protected void show(String title, String url) {
		if (url == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title_bar)).setText(title);
		webView.loadUrl(url);
	}

	protected void share(ShareCommon shareCommon) {
		// Share type 1 is used here; NewsDetailActivity passes 2 with a News instead.
		shareCommon.setmShareType(1);
		shareCommon.setAction(action);
		shareCommon.ShareCommonBy();
	}

	@Override
	public void syncActionSuccess(int orient, List<Action> actions) {
		// Only the first action of the answer is used; an empty list leaves action null, so show
		// closes the screen.
		action = actions.isEmpty() ? null : actions.get(0);
		show(action == null ? null : action.getTitle(), action == null ? null : action.getUrl());
	}

	@Override
	public void syncActionFailed(int orient, int errorcode) {
		// Every failure code closes the screen, as there is no page to show.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// JSKitTool.login() asks with code 2: the page reads the new uid when reloaded.
		if (requestCode == 2 && webView != null) {
			webView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first, so the screen is left only from its first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
