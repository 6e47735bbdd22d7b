/*
 * Shows the signed-in user's private-message sessions in a full-screen dialog, filled first from
 * the local session store and then from a server sync. initDate wires the click, swipe-delete and
 * pull-to-refresh listeners and loads the stored rows. It starts a sync when the arguments flag
 * asks for one, when the store is empty, or when the application reports an added session.
 * getSessionList replaces the shared mChatSessionList and the store on a good reply, then posts a
 * result code to myHandler, which updates the views. A broadcast receiver registered in initDate
 * and unregistered in onDestroy keeps the list in step with chats sent or read elsewhere.
 */
package com.drarazo.jglh.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.adapter.ChatSessionListAdapter;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.chat.common.ChatMessageUtils;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IChatSessionPersistence;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.jglh.widget.NumbSwipeRefreshLayout;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.chat.ChatMessageSessionDeReSyncHandler;
import com.drarazo.protocol.chat.ChatMessageSessionlistSyncHandler;
import com.drarazo.protocol.chat.ChatSessionListBean;
import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.List;

public class ChatSessionFragment extends DialogFragment {
	private NumbSwipeRefreshLayout swipeLayout;
	// 加载时的数据框
	private BuLoadingTip buLoadingTip;

	/**
	 * Read from the "IsNeedRefush" argument in onCreateView; when true, opening the dialog also
	 * syncs from the server with the loading tip shown.
	 */
	private Boolean mIsNeedRefush = false;

	/**
	 * Rows shown by listAdapter; the position passed to the item and menu callbacks indexes into
	 * this list, and both refushListViewByDb and a successful sync clear and refill it.
	 */
	private List<ChatSessionListBean.RstEntity> mChatSessionList = new ArrayList<ChatSessionListBean.RstEntity>();

	/**
	 * The flag goes into the arguments bundle rather than a field, so onCreateView reads it back
	 * and it is kept by the framework if the fragment is recreated.
	 */
	public static ChatSessionFragment newInstance(Boolean isNewChatUnRead) {
		ChatSessionFragment f = new ChatSessionFragment();
		Bundle args = new Bundle();
		args.putBoolean("IsNeedRefush", isNewChatUnRead);
		f.setArguments(args);
		return f;
	}

	private ChatSessionListBean mChatSessionListBean;
	private SwipeMenuListView listView;
	private ImageButton btn_back;
	private ChatSessionListAdapter listAdapter;

	private Gson gson = new Gson();

	private TextView mTitle;

	private IChatSessionPersistence mChatSessionPersistence;

	private TextView mNoMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle only takes effect before the dialog is created, so it is set here, ahead of
		// onCreateView.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog_1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the dialog opens and lets the window resize if the
		// keyboard does appear.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getDialog().getWindow().setWindowAnimations(
				R.style.animate_dialog_right_left);

		View view = inflater.inflate(R.layout.view_common_session_list,
				container, false);
		// A missing arguments bundle counts as no refresh request.
		mIsNeedRefush = getArguments() != null ? getArguments().getBoolean(
				"IsNeedRefush", false) : false;
		// initView must run first, because initDate uses listView, mTitle, mNoMessage, swipeLayout
		// and btn_back.
		initView(view);
		initDate();
		return view;
	}

	private void initDate() {
		// The receiver is live before the store is fetched; its handlers skip store updates while
		// mChatSessionPersistence is still null.
		registerNewChatBoradcastReceiver();
		mChatSessionPersistence = RadioApplication.getApplication()
				.getChatSessionPersistence();

		mTitle.setText("我的私信");

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatSessionFragment.this.dismiss();
			}
		});
		listAdapter = new ChatSessionListAdapter(getActivity());
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An item with unread messages is marked read in the store and the list is
				// reloaded before the chat opens; hasUnRead is passed on to toPrivateChat.
				Boolean hasUnRead = false;
				if (mChatSessionList.get(position).getChatUnreadCount() > 0) {
					hasUnRead = true;
					mChatSessionPersistence.alReadSeieeionItem(mChatSessionList
							.get(position).getChatGuestId());
					refushListViewByDb(false);
				}
				// The row is read again after the possible reload, so it comes from the refreshed
				// list at the same position; its guest object is turned into JSON and parsed back
				// by stringToUserBrief to get the UserBrief the chat page takes.
				ChatSessionListBean.RstEntity mClickChatMessage = mChatSessionList
						.get(position);
				// 判断当前用的ID还是被关注者的ID
				String parterid = mClickChatMessage.getChatGuestId();
				if (parterid.equals(UserTypeHolder.getMyUserBrief().getUid()))
					parterid = mClickChatMessage.getChatGuestId();
				// 跳转到对话页面
				ChatCommonHelper.toPrivateChat(
						ChatSessionFragment.this.getFragmentManager(), parterid,
						ChatMessageUtils.stringToUserBrief(gson
								.toJson(mClickChatMessage.getChatGuest())),
						hasUnRead, false);

			}
		});

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// creator adds exactly one menu item, the delete button, so index 0 is the only
				// case.
				switch (index) {
				case 0:
					// 删除回话
					mChatSessionPersistence
							.deleteSeieeionItem(mChatSessionList
									.get(position).getChatGuestId());
					// The deletion is also sent to the server; both callbacks of
					// setSessionReadOrDel are empty, so the local delete stands whatever the
					// server returns.
					setSessionReadOrDel(mChatSessionList.get(position)
							.getChatGuestId(), 146);
					// Passing false keeps a list emptied by the delete from starting a server
					// sync.
					refushListViewByDb(false);
					break;
				}
				return false;
			}
		});
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh syncs without the loading tip; the spinner is stopped when
				// myHandler receives any result.
				getSessionList(false);
			}
		});

		// The stored rows are shown at once, and true lets an empty store start a sync; the flag
		// and the application's added-session marker below can each start one more, and the marker
		// is cleared so it acts only once.
		refushListViewByDb(true);
		if (mIsNeedRefush) {
			getSessionList(true);
		}
		if (RadioApplication.getApplication().getIsAddChatSession()) {
			RadioApplication.getApplication().setIsAddChatSession(false);
			getSessionList(true);
		}
	}

	/**
	 * Reloads mChatSessionList from the store and hands it to the adapter. With rows, only the
	 * empty notice is hidden; listView is made visible again only by a SESSIONLIST_REFUSH_SUCCESS
	 * message. With no rows, the list is hidden and the notice shown, and if isGet is true a sync
	 * with the loading tip starts, e.g. store returns 0 rows and isGet is true, so
	 * getSessionList(true) runs.
	 */
	private void refushListViewByDb(Boolean isGet) {
		mChatSessionList.clear();
		mChatSessionList.addAll(mChatSessionPersistence.getNewses());
		listAdapter.setList(mChatSessionList, false);
		if (mChatSessionList != null && mChatSessionList.size() > 0) {
			mNoMessage.setVisibility(View.GONE);
		} else {
			if (isGet) {
				getSessionList(isGet);
			}
			listView.setVisibility(View.GONE);
			mNoMessage.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View view) {
		listView = (SwipeMenuListView) view
				.findViewById(R.id.interactive_listView);
		// Each row's swipe menu is built by creator.
		listView.setMenuCreator(creator);

		swipeLayout = (NumbSwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		mTitle = (TextView) view.findViewById(R.id.title_bar);
		mNoMessage = (TextView) view.findViewById(R.id.no_mesg_info);
		buLoadingTip = (BuLoadingTip) view
				.findViewById(R.id.chat_frag_bu_load_tip);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Closing clears the application's new-message flag and broadcasts "newChatMsgRead"
		// through MainActivity before the receiver from initDate is unregistered.
		RadioApplication.getApplication().setIsNewChatMsg(false);
		Intent mIntent = new Intent("newChatMsgRead");
		MainActivity.getInstance().sendBroadcast(mIntent);

		if (mNewChatBroadcastReceiver != null)
			getActivity().unregisterReceiver(mNewChatBroadcastReceiver);

		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SESSIONLIST_REFUSH_SUCCESS) {
				listView.setVisibility(View.VISIBLE);
				listAdapter.setList(mChatSessionList, false);
				mNoMessage.setVisibility(View.GONE);
				stopProgressDialog();
			} else if (msg.what == SESSIONLIST_REFUSH_NOMESSAGE) {
				mNoMessage.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				stopProgressDialog();
			} else if (msg.what == SESSIONLIST_REFUSH_FAILE) {
				buLoadingTip.error("获取回话失败！");
				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);
			}
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};
	/**
	 * Result codes carried in Message.what from getSessionList's callbacks to myHandler; they are
	 * only compared for equality, so they must stay distinct.
	 */
	private static int SESSIONLIST_REFUSH_SUCCESS = 9;
	private static int SESSIONLIST_REFUSH_NOMESSAGE = 16;
	private static int SESSIONLIST_REFUSH_FAILE = 17;

	SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
					.getApplicationContext());
			// Red background and a width of 90 dp, converted to pixels by dp2px for the screen
			// density.
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
					0x25)));
			deleteItem.setWidth(dp2px(90));
			deleteItem.setIcon(R.drawable.ic_delete);
			menu.addMenuItem(deleteItem);

		}
	};

	/**
	 * Requests the session list for the signed-in user. A reply with error code 0 and a non-empty
	 * rst replaces mChatSessionList, saves it to the store and posts SUCCESS; an empty or null
	 * rst, a nonzero code or a null bean posts NOMESSAGE; onFailed posts FAILE. A new Message is
	 * built per call and only one callback sends it.
	 */
	private void getSessionList(Boolean isBuLoadShow) {
		if (isBuLoadShow) {
			buLoadingTip.loding("请稍后...");
		}
		final Message message = new Message();
		ChatMessageSessionlistSyncHandler mChatMessageSessionlistSyncHandler = new ChatMessageSessionlistSyncHandler(
				new CommonGeneralListener<String>() {
					@Override
					public void onSuccess(int ret, String msg, String res) {
						// Any exception while parsing or storing is caught here, in which case no
						// message is posted and the loading tip and spinner are left as they are.
						try {
							mChatSessionListBean = gson.fromJson(res,
									ChatSessionListBean.class);
							if (mChatSessionListBean != null
									&& mChatSessionListBean.getError()
											.getCode() == 0) {
								if (mChatSessionListBean.getRst() != null
										&& mChatSessionListBean.getRst().size() > 0) {
									mChatSessionList.clear();
									mChatSessionList
											.addAll(mChatSessionListBean
													.getRst());
									mChatSessionPersistence
											.saveNewses(mChatSessionList);
									message.what = SESSIONLIST_REFUSH_SUCCESS;
								} else {
									message.what = SESSIONLIST_REFUSH_NOMESSAGE;
								}
							} else {
								message.what = SESSIONLIST_REFUSH_NOMESSAGE;
							}

							if (myHandler != null)
								myHandler.sendMessage(message);
						} catch (Exception e) {

						}
					}

					@Override
					public void onFailed(int errorcode, String msg) {
						message.what = SESSIONLIST_REFUSH_FAILE;
						if (myHandler != null)
							myHandler.sendMessage(message);
					}
				});
		mChatMessageSessionlistSyncHandler.getSessionList("R00000",
				UserTypeHolder.getMyUserBrief().getUid());
	}

	/**
	 * Reports a change to the session with receUid to the server, with type chosen by the caller;
	 * the delete menu passes 146, and both callbacks do nothing.
	 */
	private void setSessionReadOrDel(String receUid, int type) {
		ChatMessageSessionDeReSyncHandler mChatMessageSessionDeReSyncHandler = new ChatMessageSessionDeReSyncHandler(
				new CommonGeneralListener<String>() {
					@Override
					public void onSuccess(int ret, String msg, String res) {
					}

					@Override
					public void onFailed(int errorcode, String msg) {
					}
				});
		mChatMessageSessionDeReSyncHandler.setSessionReadOrDel("R00000",
				UserTypeHolder.getMyUserBrief().getUid(), receUid, type);
	}

	/**
	 * Hides the loading tip and stops the pull-refresh spinner; swipeLayout is checked for null.
	 */
	private void stopProgressDialog() {
		buLoadingTip.dismiss();
		if (swipeLayout != null)
			swipeLayout.setRefreshing(false);
	}

	/**
	 * Example: at a display density of 2.0, dp2px(90) returns 180; the cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * "newChatMsgCom" starts a sync without the loading tip; a send event updates the partner's
	 * stored row with the last message text and a read event marks it read, and both reload with
	 * true so an empty store falls back to a sync. Exceptions, including one from a null action,
	 * are caught and dropped.
	 */
	private BroadcastReceiver mNewChatBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals("newChatMsgCom")) {
					// 最好是在更新
					getSessionList(false);
				}
				if (action.equals(ChatPrivateFragment.CHATPRIVATESEDN)) {
					String lastPrivateChat = intent
							.getStringExtra("LastChatMessage");
					String PrivToID = intent.getStringExtra("partnerUid");
					if (mChatSessionPersistence != null) {
						mChatSessionPersistence.upSeieeionItem(PrivToID,
								lastPrivateChat);
						refushListViewByDb(true);
					}
				}
				if (action.equals(ChatPrivateFragment.CHATPRIVATEREAD)) {
					String PrivToID = intent.getStringExtra("partnerUid");
					if (mChatSessionPersistence != null) {
						mChatSessionPersistence.alReadSeieeionItem(PrivToID);
						refushListViewByDb(true);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Registered on the host activity, so onDestroy unregisters it through getActivity() as well.
	 */
	public void registerNewChatBoradcastReceiver() {
		IntentFilter chatIntentFilter = new IntentFilter();
		chatIntentFilter.addAction("newChatMsgCom");
		chatIntentFilter.addAction("newChatMsgRead");
		chatIntentFilter.addAction(ChatPrivateFragment.CHATPRIVATESEDN);
		chatIntentFilter.addAction(ChatPrivateFragment.CHATPRIVATEREAD);
		getActivity().registerReceiver(mNewChatBroadcastReceiver,
				chatIntentFilter);
	}
}
