/*
 * Shows a web shop page in a bridge-enabled WebView, opened from an Action passed in the launching
 * Intent. onCreate reads that Action, then initWebView adds the mode, app id and logged-in user id
 * to its URL, loads it, and registers the page's "nativePay" event. pay runs the Alipay PayTask on
 * a worker thread and sends the status back through mHandler, so the page's callback is invoked on
 * the main thread. The share button asks the page for share data and hands it, or the Action's own
 * share fields, to ShareCommon.
 */
package com.drarazo.jglh.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageButton;

import cn.wemart.sdk.app.bridge.WemartJSBridgeCallBack;
import cn.wemart.sdk.app.bridge.WemartJSBridgeHandler;
import cn.wemart.sdk.app.bridge.WemartJSBridgeWebView;
import cn.wemart.sdk.app.pay.PayResult;
import cn.wemart.sdk.app.pay.PayUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.drarazo.fm.protocol.action.Action;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.setting.ShareCommon;
import com.drarazo.pta.R;

public class WemartActivity extends BaseActivity implements View.OnClickListener {

	private WemartActivity self = null;
	private WemartJSBridgeWebView webView;
	private static final int SDK_PAY_FLAG = 1;
	private ImageButton btn_back;
	private ImageButton mShareBtn;
	private Gson gson = new Gson();
	/**
	 * Starts with "?" for URLs without a query; initWebView switches it to "&" when the URL
	 * already has one.
	 */
	private String addURL = "?wmode=app&appId=%s&userId=%s"; 
	private String uidAction ="";
	private String APPID = "YOUR_WEMART_APP_ID";
	private Action action;
	private ShareCommon mShareCommon;
	private WemartShare mWemartShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.initChildView(savedInstanceState,
				R.layout.activity_wemart, false);
		self = this;
		this.intiData();
		// intiData() has already called finish() when there is no action
		if (action == null) {
			return;
		}
		this.initWebView();
	}
  
	private void intiData() {
		try {
			mShareCommon = new ShareCommon(self);
			Intent intent = getIntent();
			// Any failure reading the extra, such as an Intent with no extras, ends in the catch
			// and closes the activity.
			action = (Action) intent.getExtras().getSerializable("action");
			if(action==null){
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}

	// 初始化WebView
	private void initWebView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				WemartActivity.this.finish();
			}
		});
		webView = (WemartJSBridgeWebView) findViewById(R.id.webView);
	    String ua = webView.getSettings().getUserAgentString(); 
	    webView.getSettings().setUserAgentString(ua + "; WemartApp/1.0; app="+APPID);
	    //添加到web端
		webView.initContext("http://www.wemart.cn/v2/sdk/WemartJSBridge.js");
	    
		webView.setWebChromeClient(new WebChromeClient());
		String url = action.getUrl();
		if(url.indexOf("?")!=-1){
			addURL = "&wmode=app&appId=%s&userId=%s";
		}

		// A guest gets an empty userId, so the URL ends in "userId=".
		if(!UserTypeHolder.isLogin()){
			uidAction = "";
		}else{
			uidAction = UserTypeHolder.getMyUserBrief().getUid();
		}
		
		try{
			webView.loadUrl(url+String.format(addURL, APPID,uidAction));
		}catch(Exception e){
			webView.loadUrl(action.getUrl());
		}
		
		webView.registerEvent("nativePay", new WemartJSBridgeHandler() {
			@Override
			public void handler(String str,
					WemartJSBridgeCallBack bridgeCallBack) {
				WemartActivity.this.pay(str, bridgeCallBack);
			}
		});
		
		mShareBtn = (ImageButton) findViewById(R.id.btn_share);
		mShareBtn.setOnClickListener(this);
	}
	
	public void pay(String orderInfo,final WemartJSBridgeCallBack callback) {
		// PayTask.pay blocks until the user finishes paying, so it runs on a new thread rather
		// than the UI thread.
		final String payInfo = PayUtils.getPayInfo(orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(WemartActivity.this);
				String result = alipay.pay(payInfo);
				PayResult payResult = new PayResult(result);
				String resultStatus = payResult.getResultStatus();
				Message msg = new Message();
				// The status travels as an int in arg1 and is turned back into text in mHandler,
				// so leading zeros are lost: "007" arrives as "7".
				msg.arg1 = Integer.parseInt(resultStatus);
				msg.what = SDK_PAY_FLAG;
				msg.obj = callback;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				WemartJSBridgeCallBack callback = (WemartJSBridgeCallBack) msg.obj;
				String resultStatus = String.valueOf(msg.arg1);
				callback.onCallBack(resultStatus);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (mShareBtn.equals(v)) {
			// Cleared so share data from an earlier tap is not reused; if the page's reply parses
			// to null, setShareAction falls back to the Action's share fields.
			mWemartShare=null;
			webView.callAPI("getShareData",  new WemartJSBridgeCallBack() {
				@Override
				public void onCallBack(String str) {
					mWemartShare = gson.fromJson(str, WemartShare.class);
					WemartActivity.this.setShareAction();
				}
			});
		}
	}

	private void setShareAction() {
		Action shareAction = new Action();
		if (mWemartShare == null) {
			if (action == null)
				return;
			shareAction.setShareUrl(action.getShareUrl());
			shareAction.setShareContent(action.getShareContent());
			shareAction.setShareImageUrl(action.getShareImageUrl());
		} else {
			shareAction.setShareUrl(mWemartShare.getShareUrl());
			shareAction.setShareContent(mWemartShare.getTitle());
			
			// The page's thumbData is used as the share image URL.
			shareAction.setShareImageUrl(mWemartShare.getThumbData());
		}
		mShareCommon.setmShareType(1);
		mShareCommon.setAction(shareAction);
		mShareCommon.ShareCommonBy();
	}
}
