/*
 * Shows a highway traffic notice fetched through a protocol sync handler. On create and on each
 * pull-to-refresh, getHighWayInfo shows a loading tip and starts the request. On success with ret
 * 0, the listener parses the JSON into mHighWayPublicInfo and posts a message with what 1 to
 * mHandler, whose callback runs initDate to fill the views. The listener callbacks and initDate
 * share that field.
 */
package com.drarazo.jglh.traffic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.traffic.HighWayPublicInfo;
import com.drarazo.protocol.traffic.TrifficHighWayPublicSyncHandler;
import com.drarazo.pta.R;

public class TrafficHeigthWayPublic extends BaseActivity {

	private ImageButton mBtn_back; //返回
	
	private Gson gson = new Gson();

	private HighWayPublicInfo mHighWayPublicInfo = null;

	private TextView mHighway_time_tx;
	private TextView mHighway_content_tx;
	private BuLoadingTip buLoadingTip;
	private SwipeRefreshLayout swipeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before initView looks up views, and initView must run before
		// getHighWayInfo, which uses buLoadingTip and swipeLayout.
		initChildView(savedInstanceState, R.layout.activity_heigthway_public,false);
		initView();
		getHighWayInfo();
	}

	protected void initView() {
		mHighway_time_tx = (TextView) findViewById(R.id.heightway_time_tx);
		mHighway_content_tx = (TextView) findViewById(R.id.heightway_content_tx);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		buLoadingTip = (BuLoadingTip) findViewById(R.id.chat_frag_bu_load_tip);
		mBtn_back = (ImageButton)findViewById(R.id.btn_back_high);
		mBtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrafficHeigthWayPublic.this.finish();
				
			}
		});
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 // Each pull re-runs the whole fetch; both listener callbacks stop the refresh
				 // spinner.
				 getHighWayInfo();
			}
		});
	}

	/**
	 * The time is shown as plain text and the appended content is rendered as HTML; a fixed
	 * fallback message appears when nothing has been parsed.
	 */
	protected void initDate() {
		if (mHighWayPublicInfo != null) {
			mHighway_time_tx.setText(mHighWayPublicInfo.getDatetime());
			mHighway_content_tx.setText(Html.fromHtml(mHighWayPublicInfo.getAppend()));
		} else 
			mHighway_content_tx.setText("暂无高速路况");
	}

	private void getHighWayInfo(){
		buLoadingTip.loding("加载中...");
		final TrifficHighWayPublicSyncHandler handler = new TrifficHighWayPublicSyncHandler(new CommonGeneralListener<String>() {
			@Override
			public void onFailed(int errorcode, String msg) {
				buLoadingTip.dismiss();
				if (swipeLayout != null) swipeLayout.setRefreshing(false);
				mHighway_content_tx.setText("获得高速路况失败，请重试");
			}
			@Override
			public void onSuccess(int ret, String msg, String res) {
				 if (swipeLayout != null) swipeLayout.setRefreshing(false);
				buLoadingTip.dismiss();
				if (ret == 0) {
					// The parse result may be null, in which case no message is sent and the views
					// keep their earlier text.
					mHighWayPublicInfo = gson.fromJson(res, HighWayPublicInfo.class);
					if (mHighWayPublicInfo != null){
						// Rendering goes through mHandler with code 1, the only code handleMessage
						// acts on.
						Message mMessage = new Message();
						mMessage.what = 1;
						mHandler.sendMessage(mMessage);
						buLoadingTip.dismiss();
					}
				}
			}
		},getMainLooper());
		handler.syncGetHighWayInfo();
	}
	
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message newMsg) {
			if (newMsg.what == 1) {
				initDate();
			}
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
