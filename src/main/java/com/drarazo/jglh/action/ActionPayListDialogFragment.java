/*
 * Shows the current user's action orders in a swipe-to-refresh list inside a no-title dialog,
 * fetching pages of at most MAX_LIST_SIZE orders through ActionOrderSyncHandler. A pull or the
 * first load asks for the newest page, and reaching the bottom while idle asks for the page after
 * the last shown order. Each successful page is posted as a message to a main-looper Handler,
 * which drops orders whose id is already shown, merges the rest with the adapter's list and hands
 * the result to uiUpdateList. The handler must exist before the first request, so onCreateView
 * builds it before initView starts loading.
 */
package com.drarazo.jglh.action;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.action.ActionOrderSyncHandler;
import com.drarazo.fm.protocol.action.OrderInformation;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionPayListDialogFragment extends DialogFragment { 
	public static final String TAG = ActionPayListDialogFragment.class .getSimpleName();
	private Handler handler;
	private SwipeRefreshLayout swipeLayout;
	private BuLoadingTip buLoadingTip;
	private ListView listView;
	private View btnClose;
	private TextView headerView;
	/**
	 * Page size sent as the count argument of every getOrders call.
	 */
	public final static int MAX_LIST_SIZE = 20; 
	private TextView mNo_mesg; 
	/**
	 * Scratch lists reused by the handler: orgiMsgs holds the fetched page, comeMsgs the page's
	 * orders not yet shown, and newChatMsgs the merged list passed to the adapter.
	 */
	List<OrderInformation> newChatMsgs = new ArrayList<OrderInformation>(); 
	List<OrderInformation> orgiMsgs = new ArrayList<OrderInformation>(); 
	List<OrderInformation> comeMsgs = new ArrayList<OrderInformation>(); 
	private ActionPayListViewAdapter adapter; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style is set before the dialog itself is created, so the no-title style applies to
		// it.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog_1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Messages with what 0 carry a fetched page in obj and a mode in arg1 (1 means load more,
		// anything else means pull); any other what, as sent on failure, only stops the refresh
		// spinner.
		handler = new Handler(getActivity().getMainLooper(),new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					newChatMsgs.clear();
					comeMsgs.clear();
					if (msg.arg1 == 1) {// 加载更多
						orgiMsgs.clear();
						orgiMsgs = (List<OrderInformation>) msg.obj;
						// Ids already in the adapter are filtered out; for example, shown A,B,C
						// and a page C,D give comeMsgs D and a merged list A,B,C,D.
						Set<String> orderSet = new HashSet<String>();
						for (int i = 0; i < adapter.getCount(); i++) {
							orderSet.add(adapter.getItem(i).getOrderId());
						}
						for(OrderInformation oi:orgiMsgs){
							if (!orderSet.contains(oi.getOrderId())) {
								comeMsgs.add(oi);						
							}
						}
						// A page with nothing new leaves the list untouched and only stops the
						// spinner.
						if(comeMsgs.size()<=0){
							if (swipeLayout != null) {
								swipeLayout.setRefreshing(false);
							}
							return false;
						}
						// The merge goes into newChatMsgs rather than passing the adapter's own
						// list, because adapter.refresh clears its list before copying the
						// argument.
						newChatMsgs.addAll(adapter.getOrderInformations());
						newChatMsgs.addAll(comeMsgs);
						uiUpdateList(newChatMsgs, false);
					} else {// 下拉刷新
						orgiMsgs.clear();
						orgiMsgs = (List<OrderInformation>) msg.obj;
						// Same id filter as the load-more branch; for example, shown A,B,C and a
						// page X,A give X,A,B,C after the merge below.
						Set<String> orderSet = new HashSet<String>();
						for (int i = 0; i < adapter.getCount(); i++) {
							orderSet.add(adapter.getItem(i).getOrderId());
						}
						for(OrderInformation oi:orgiMsgs){
							if (!orderSet.contains(oi.getOrderId())) {
								comeMsgs.add(oi);						
							}
						}
						if(comeMsgs.size()<=0){
							if (swipeLayout != null) {
								swipeLayout.setRefreshing(false);
							}
							return false;
						}
						// A pull refresh puts the unseen orders from this page ahead of the orders
						// already shown.
						newChatMsgs.addAll(comeMsgs);
						newChatMsgs.addAll(adapter.getOrderInformations());
						uiUpdateList(newChatMsgs, true);
						}

					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
				}
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
				return false;
			}}); 
		// Keeps the soft keyboard hidden and lets the window resize for it, and gives the dialog
		// its slide animation.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setWindowAnimations(R.style.animate_dialog_right_left);
		View view = inflater.inflate(R.layout.action_paylist, container, false); 
		initView(view);
		return view;
	}
	
	protected void initView(View view) {
			swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
			buLoadingTip = (BuLoadingTip) view.findViewById(R.id.bu_load_tip);
			btnClose = (ImageButton) view.findViewById(R.id.btn_back);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionPayListDialogFragment.this.dismiss();
				}
			});
			adapter = new ActionPayListViewAdapter(getActivity());
			adapter.setOnActionPayListItemClickListener(new ActionPayListViewAdapter.OnActionPayListItemClickListener(){
				@Override
				public void onPayClick(OrderInformation orderInfo) { 
					}
				@Override
				public void onActionClick(Action act) {
				    Intent intent = new Intent(getActivity(),ActionDetailActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("action", act);
		            intent.putExtras(bundle);
					startActivity(intent);
				}          
			}); 
			listView = (ListView) view.findViewById(R.id.interactive_listView); 
			headerView = new TextView(getActivity());
			// This one-pixel header counts in the ListView's positions, so the ListView's count is
			// the adapter count plus one, while adapter positions start at the first order.
			listView.addHeaderView(headerView);
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1));
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() { 
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// Fires only after a scroll settles with the last row visible; with no
							// orders the header alone is that row, so this also requests a history
							// page.
							if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
									refreshPushMessage(false);//加载历史记录
							}
							
							break;
						default:
							break;
						}
					} 
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});
			listView.setKeepScreenOn(true);
			mNo_mesg = (TextView) view.findViewById(R.id.no_mesg_info);
	
			if (listView.getAdapter().getCount() < 1) {
				mNo_mesg.setVisibility(View.VISIBLE);
				}
				swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					//刷新获取最新信息
					refreshPushMessage(true);
					}
				});
				// The first request uses pull mode; the loading tip shown next is dismissed by
				// either request callback.
				refreshPushMessage(true);
				buLoadingTip.loding("加载中...");
				}

		//mIsPull为true:刷新最新记录。否则获取历史记录
		private void refreshPushMessage(Boolean mIsPull) { 
			// 2592000 seconds is 30 days.
			final long HISTORY_TIME_OFFSET_IN_SECONDS = 2592000l ;  //30天
			// A pull passes now plus 2,592,000,000 ms as the time point.
			long t = System.currentTimeMillis()+HISTORY_TIME_OFFSET_IN_SECONDS*1000;
				if (mIsPull) {
					refreshPushMessage(t,mIsPull);
				} else {
					if (adapter.getCount() > 0) {
							// Load more uses the apply time of the last shown order as the next
							// time point; with an empty list it keeps the pull time point.
							t = adapter.getItem(adapter.getCount() - 1).getApplyTime();
							}
							refreshPushMessage(t,mIsPull);
						}
					}

		//根据时间节点获取订单
		private void refreshPushMessage(long t, final Boolean mIsPull) { 
					DebugHelper.d(TAG,"Push message history before time point " + new  Date(t));  
					// Callbacks are tied to the main looper; a non-empty page is handed to
					// handler, while an empty page only stops the spinner.
					new ActionOrderSyncHandler(new CommonGeneralListener<List<OrderInformation>>(){ 
						@Override
						public void onSuccess(int ret, String message, List<OrderInformation> res) {
							buLoadingTip.dismiss();
								if (res.size() <= 0) {
								if (swipeLayout != null) { swipeLayout.setRefreshing(false);
								}
							} else {
								Message msg = new Message();
								msg.what = 0;
								if (mIsPull) { //下拉刷新
								msg.arg1 = 0;
								} else {//加载更多
								msg.arg1 = 1;
								}
								msg.obj = res;
								handler.sendMessage(msg);
							}
							}
							@Override
							public void onFailed(int errorcode, String message) {
								buLoadingTip.dismiss(); 
								Message msg = new Message(); 
								// what 1 falls outside the handler's what 0 branch, so a failure
								// changes no list data.
								msg.what = 1;
								msg.arg1 = -1;
								msg.obj = new ArrayList<OrderInformation>();
								handler.sendMessage(msg); 
								if (swipeLayout != null) {
									swipeLayout.setRefreshing(false);
							}
							}
						
						}, getActivity().getMainLooper())
						.getOrders(UserTypeHolder.getMyUserBrief().getUid(), t, 0, MAX_LIST_SIZE); // 一次获取的条数
	 	}
		/**
		 * 更新界面
		 * @param orderInfo
		 * @param isLimit
		 */
		private void uiUpdateList(List<OrderInformation> orderInfo,
				boolean isLimit) {
			// Replaces the adapter's contents with the merged list; the empty-list message is
			// hidden once orders exist and is not shown again here.
			adapter.refresh(orderInfo);
			adapter.notifyDataSetChanged();
			if(orderInfo.size()>0){
				mNo_mesg.setVisibility(View.GONE);
			}

		}	
}
