/*
 * Bridge object exposed to a WebView's JavaScript. Each @JavascriptInterface method lets page
 * script open an app screen, dial a number, start a payment, scan a code, or read the login and
 * debug state. JSON arguments are parsed with one shared Gson into protocol objects, which are put
 * into a Bundle for the target activity. Every screen is started from the stored activity, and
 * share settings are stored on the application object.
 */
package com.drarazo.jglh.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.action.ActionPayJS;
import com.drarazo.fm.protocol.action.OrderItem;
import com.drarazo.fm.protocol.news.News;
import com.drarazo.jglh.LoginActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.action.ActionDetailActivity;
import com.drarazo.jglh.action.NewsDetailActivity;
import com.drarazo.jglh.action.WemartActivity;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.setting.ShareBean;
import com.pingplusplus.libone.PayActivity;
import com.zbar.lib.CaptureActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSKitTool {
	private FragmentActivity mActivity;
	private Gson gson = new Gson();
	private RadioApplication app;

	/**
	 * The application is cast to RadioApplication once here so that setShareConfig can store share
	 * settings on it.
	 */
	public JSKitTool(FragmentActivity context, WebView wvAction) {
		mActivity = context;
		app = (RadioApplication) mActivity.getApplication();
	}

	@JavascriptInterface
	public void login() {
		Intent i = new Intent(mActivity, LoginActivity.class);
		// Request code 2 lets the hosting activity recognise the login result in its
		// onActivityResult.
		mActivity.startActivityForResult(i, 2);
	}

	@JavascriptInterface
	public void callTellphone(String phoneNum) {
		// ACTION_DIAL only opens the dialer with the number filled in. The call is not placed
		// until the user confirms it.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.fromParts("tel", phoneNum, null));
		mActivity.startActivity(intent);
	}

	@JavascriptInterface
	public void showDetail(String action) {
		// Parse failures are swallowed and a JSON null gives a null Action, so bad input opens
		// nothing.
		try {
			Action mAction = gson.fromJson(action, Action.class);
			if (mAction != null) {
				Intent intent = new Intent(mActivity, ActionDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("action", mAction);
				bundle.putBoolean("isBack", true);
				bundle.putBoolean("isShare", true);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void showDetail(String url, String title, Boolean isBack,
			Boolean isShare, String action) {
		try {
			Action mAction = gson.fromJson(action, Action.class);
			// When the JSON yields no Action, a blank one is built so the given url and title
			// still open a detail screen. Both branches pass isBack and isShare through unchanged.
			if (mAction != null) {
				Intent intent = new Intent(mActivity, ActionDetailActivity.class);
				Bundle bundle = new Bundle();
				mAction.setUrl(url);
				mAction.setTitle(title);
				bundle.putSerializable("action", mAction);
				bundle.putBoolean("isBack", isBack);
				bundle.putBoolean("isShare", isShare);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			} else {
				Action mAction2 = new Action();
				Intent intent = new Intent(mActivity, ActionDetailActivity.class);
				Bundle bundle = new Bundle();
				mAction2.setUrl(url);
				mAction2.setTitle(title);
				bundle.putSerializable("action", mAction2);
				bundle.putBoolean("isBack", isBack);
				bundle.putBoolean("isShare", isShare);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {

		}

	}

	@JavascriptInterface
	public void showNewsDetail(String action) {
		try {
			News mNews = gson.fromJson(action, News.class);
			if (mNews != null) {
				Intent intent = new Intent(mActivity, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("news", mNews);
				bundle.putBoolean("isBack", true);
				bundle.putBoolean("isShare", true);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {

		}
	}
	@JavascriptInterface
	public void showByWeb(String url, String title, boolean isBack,
			boolean isShare, String action, String news, String flag) {
		// flag picks the target: "1" opens a detail with url and title, "2" opens a detail from
		// the action JSON alone, and "3" opens a news detail. A value that does not parse leaves n
		// at 0, which, like any other unmatched value, does nothing.
		int n = 0;
		try {
			n = Integer.parseInt(flag);
		} catch (Exception e) {

		}
		switch (n) {
		case 1:
			showDetail(url, title, isBack, isShare, action);
			break;
		case 2:
			showDetail(action);
			break;
		case 3:
			showNewsDetail(news);
			break;
		}
	}

	@JavascriptInterface
	public String getUID() {
		// Gives the page an empty string rather than null when no user is logged in.
		return UserTypeHolder.isLogin() ? RadioApplication.getAuthority()
				.getUid() : "";
	}

	@JavascriptInterface
	public String isDebug() {
		return RadioApplication.isDegub;
	}

	@JavascriptInterface
	public String isLoadFromApp() {
		// Always returns "1", so page script can tell that it is running inside the app.
		return "1";
	}


	@JavascriptInterface
	public void pay(String payinfo) {
		ActionPayJS mActionPay = gson.fromJson(payinfo, ActionPayJS.class);
		List<OrderItem> info = mActionPay.getInfo();
		String orderId = mActionPay.getOrderID();
		String amount = mActionPay.getAmount();
		JSONObject bill = new JSONObject();
		JSONObject displayItem = new JSONObject();
		JSONArray billList = new JSONArray();
		// Each order item becomes one display line "name x count". For example, an item named Tea
		// with count 2 gives "Tea x 2".
		for (int i = 0; i < info.size(); i++) {
			billList.put(info.get(i).getName() + " x " + info.get(i).getCount());
		}
		try {
			displayItem.put("name", "商品");
			displayItem.put("contents", billList);
			JSONArray display = new JSONArray();
			display.put(displayItem);
			// The bill carries the order number, the amount as the page gave it, currency cny, and
			// one display group holding those lines. It is handed to the payment activity as a
			// JSON string.
			bill.put("order_no", orderId);
			bill.put("amount", amount);
			bill.put("currency", "cny");
			bill.put("display", display);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayActivity.CallPayActivity(mActivity, bill.toString(),
				"http://pay.example/Radio/action/pingpp/1charge");
	}


	@JavascriptInterface
	public void setShareConfig(String info) {
		// The parsed share settings replace whatever the application held before.
		ShareBean mShare = gson.fromJson(info, ShareBean.class);
		app.setmShareBean(mShare);
	}

	@JavascriptInterface
	public void codeScan() {
		Intent i = new Intent(mActivity, CaptureActivity.class);
		mActivity.startActivity(i);
	}

	@JavascriptInterface
	public void showWemartDetail(String actionStr) {
		Action mAction = gson.fromJson(actionStr, Action.class);
		Intent intent = new Intent(mActivity, WemartActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", mAction);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

}
