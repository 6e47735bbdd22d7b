/*
 * Reads one string extra and picks a title resource and an address, with help as the fallback for
 * a missing or unknown value. It loads that address into a WebView under the title bar, and the
 * back button finishes the activity.
 */
package com.drarazo.jglh.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarazo.protocol.HttpProtocol;
import com.drarazo.pta.R;

/**
 * A web page chosen by the extra "SHOW_ACTION": SHOW_LICENSE the user agreement the app ships,
 * SHOW_HELP the help pages, SHOW_WEBSITE the station's site, SHOW_BLOG its weibo.
 */
public class HelpActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before content is set, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String action = getIntent().getStringExtra("SHOW_ACTION");
		int title = R.string.radio_help;
		String url = HttpProtocol.helpweb;
		if ("SHOW_LICENSE".equals(action)) {
			title = R.string.radio_license;
			url = "file:///android_asset/html/user_protocal.htm";
		} else if ("SHOW_WEBSITE".equals(action)) {
			title = R.string.radio_website;
			url = HttpProtocol.officialweb;
		} else if ("SHOW_BLOG".equals(action)) {
			title = R.string.radio_blog;
			url = HttpProtocol.weiboweb;
		}
		((TextView) findViewById(R.id.title_bar)).setText(title);
		WebView web = (WebView) findViewById(R.id.webView);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
	}
}
