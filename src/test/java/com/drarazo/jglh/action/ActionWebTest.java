/*
 * Checks event pages and the pay list against the stub server. Before each test, setUp refills its
 * action and order lists with two actions: id 7 with isNeedPay 0 and id 8 with isNeedPay 1, priced
 * at 20.0. The action and order helpers build those records as ordered maps keyed by field name.
 * openPayList shows the pay-list dialog in a bare FragmentActivity and returns its list, and row
 * renders one adapter row to read a text view from it. The tests block on the imported waitFor
 * while server calls run on other threads.
 */
package com.drarazo.jglh.action;

import static com.drarazo.jglh.chat.ChatTest.login;
import static com.drarazo.jglh.jgzx.RadioLiveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.action.Action;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.JpushReceiver;
import com.drarazo.pta.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.RadioBackend;
import server.RadioLiveRoutes;
import server.StubServer;

/**
 * Events and payment against the stub server: a push message about an event opens its page, loaded
 * from the server; the pay list shows the orders the server holds, and a payment ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionWebTest {

	RadioApplication app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Both lists are static on the route class, so they are emptied before they are refilled.
		RadioLiveRoutes.actions.clear();
		RadioLiveRoutes.orders.clear();
		app = (RadioApplication) RuntimeEnvironment.getApplication();
		RadioLiveRoutes.actions.add(action(7, "Spring Drive", "Drive out of town together", 0));
		RadioLiveRoutes.actions.add(action(8, "Car Wash Day", "Half price", 1));
	}

	@Test
	public void pushMessageOpensEventPage() throws Exception {
		// Puts a running task with MainActivity at its top and base into the ActivityManager
		// shadow, for the receiver to find.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// busiId 7 matches the first action added in setUp, and the title is the same one; the
		// extra is a JSON string.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\",\"busiId\":\"7\",\"title\":\"Spring Drive\"}");
		// The receiver is called directly, with no broadcast. Its startActivity is only recorded,
		// so the next line reads it back.
		new JpushReceiver().onReceive(app, push);

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), opened.getComponent().getClassName());
		ActionDetailActivity page = Robolectric.buildActivity(ActionDetailActivity.class, opened).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Waits until the WebView has been asked to load any URL.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is the one the action helper stored for id 7, on the stub server's port.
		assertEquals("http://127.0.0.1:" + StubServer.PORT + "/Radio/page/action/7", url);
		assertEquals("Spring Drive", ((TextView) page.findViewById(R.id.title_bar)).getText().toString());
		assertTrue(shadowOf(web).getJavascriptInterface("JSKitTool") != null);
		// Fetches the same URL outside the WebView, since the shadow WebView renders nothing, to
		// check the server's page for action 7.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("<h1>Spring Drive</h1>") && html.contains("Drive out of town together"));
		}
	}

	@Test
	public void payListShowsHeldOrdersAndPaymentEndsUnpaid() throws Exception {
		RadioBackend.User user = RadioBackend.addUser("13600000001", "pw", "Buyer");
		login(user);
		long now = System.currentTimeMillis();
		// The two orders were applied for one and two hours ago. Status 1 shows as 未付款 and status
		// 2 as 已付款 in the assertions below.
		RadioLiveRoutes.orders.add(order(user.uid, "A100", now - 3600000L, 1, 8));
		RadioLiveRoutes.orders.add(order(user.uid, "A101", now - 7200000L, 2, 8));
		// Another user's order, which must not appear in this user's list.
		RadioLiveRoutes.orders.add(order("someone-else", "B200", now - 60000L, 1, 7));

		ListView list = openPayList();
		waitFor(() -> list.getAdapter().getCount() == 3); // a header row and two orders
		// Row 0 is the header, so row 1 is A100 and row 2 is A101. Car Wash Day is the title of
		// action 8, which both orders point to.
		assertEquals("活动单号：A100", row(list, 1, R.id.tv_orderId));
		assertEquals("Car Wash Day", row(list, 1, R.id.tv_action_title));
		assertEquals("未付款", row(list, 1, R.id.tv_status));
		assertEquals("活动单号：A101", row(list, 2, R.id.tv_orderId));
		assertEquals("已付款", row(list, 2, R.id.tv_status));

		// Action 8 is turned into JSON by Gson and then into the app's Action, which the shop
		// screen takes as its "action" extra.
		Action paid = new Action(new JSONObject(new Gson().toJson(RadioLiveRoutes.actions.get(1))));
		Bundle extras = new Bundle();
		extras.putSerializable("action", paid);
		WemartActivity shop = Robolectric.buildActivity(WemartActivity.class, new Intent().putExtras(extras)).setup().get();
		final String[] answer = new String[1];
		// The callback keeps the result string; pay gets the order number and fee in query form.
		shop.pay("order_no=A100&total_fee=20.0", data -> answer[0] = data);
		waitFor(() -> answer[0] != null);
		assertEquals("4000", answer[0]); // the pay stand-in: not paid

		// The reopened list still shows A100 as unpaid, so the failed payment changed nothing on
		// the server.
		ListView again = openPayList();
		waitFor(() -> again.getAdapter().getCount() == 3);
		assertEquals("未付款", row(again, 1, R.id.tv_status));
	}

	ListView openPayList() {
		// A bare host activity is enough to show the dialog; executePendingTransactions creates
		// its view before the list is read.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActionPayListDialogFragment payList = new ActionPayListDialogFragment();
		payList.show(host.getSupportFragmentManager(), "pay");
		host.getSupportFragmentManager().executePendingTransactions();
		return (ListView) payList.getView().findViewById(R.id.interactive_listView);
	}

	static String row(ListView list, int position, int id) {
		// Renders a new row with no recycled view, so the text read matches the adapter's current
		// data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static Map<String, Object> action(int id, String title, String intro, int isNeedPay) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", id);
		a.put("title", title);
		a.put("intro", intro);
		// Points at the stub server's page route for this id, which the event page loads.
		a.put("url", "http://127.0.0.1:" + StubServer.PORT + "/Radio/page/action/" + id);
		a.put("sort", (double) id);
		a.put("isNeedPay", isNeedPay);
		// 20.0 when isNeedPay is 1 and 0.0 when it is 0.
		a.put("pay", isNeedPay * 20.0);
		// Applications close one day, 86400000 ms, after the record is built.
		a.put("applyEndTime", System.currentTimeMillis() + 86400000L);
		return a;
	}

	/**
	 * applyTime is in epoch milliseconds, and status is the code that the pay list shows as paid
	 * or unpaid.
	 */
	static Map<String, Object> order(String uid, String orderId, long applyTime, int status, int actionId) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("uid", uid);
		o.put("orderId", orderId);
		o.put("applyTime", applyTime);
		o.put("status", status);
		o.put("actionId", actionId);
		return o;
	}
}
