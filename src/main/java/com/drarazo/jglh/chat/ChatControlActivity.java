/*
 * Runs a chat room screen for a ChatActivity: it wires the input bar, message list and swipe
 * refresh, loads history, polls for new messages and sends text, voice and pictures. At startup an
 * AsyncTask reads the newest stored messages, shows them, then asks the server for a page with
 * isinit true; swipe refresh asks for a page before the first shown message. Server replies and
 * timer polls come back off the UI thread and are posted to mHandler, which merges them with the
 * adapter's list and calls uiUpdateList. Each send adds a temporary message whose id moves through
 * sendInprogressIds and sendFailedIds, with myHandler redrawing the list. initUI must run before
 * any method that touches the views.
 */
package com.drarazo.jglh.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.adapter.ChatListViewAdapter;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.chat.common.ChatMessageBottomBar2;
import com.drarazo.jglh.chat.common.ChatMessageUtils;
import com.drarazo.jglh.common.image.ImageBrowserHolder;
import com.drarazo.jglh.common.image.ImageCompressUtil;
import com.drarazo.jglh.common.takepicture.SelectPhotoActivity;
import com.drarazo.jglh.common.taskpool.ChatCacheMessageSendListener;
import com.drarazo.jglh.common.taskpool.ChatCacheSenderEntity;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IChatMessagePersistence;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.ErrorCode;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessageResult;
import com.drarazo.protocol.chat.ChatMessageSyncHandler;
import com.drarazo.protocol.chat.ChatMessageSyncListener;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ChatControlActivity {

	public String TAG = ChatControlActivity.class.getName();

	/**
	 * Passed as the room of every sync and send; initUI sets it again to the same value.
	 */
	private String room_id = "HN0001";
	/**
	 * Request code for the photo picker; the activity's result handling must use the same value.
	 */
	final static int FIRST_REQUEST_CODE = 131;
	private ChatMessageBottomBar2 bottom_bar;
	/**
	 * what codes handled by mHandler; SEND_MESSAGE_UOPDATEVIEW below goes to myHandler instead.
	 */
	private final static int NEW_MSG_IN_WAHT = 256;
	private final static int LOADING_DISSMIS_WHAT = 257;
	private static final int INIT_MSG_WAHT = 258;

	/**
	 * Scheduled once in initUI and stopped by cancelSync; a cancelled Timer cannot be scheduled
	 * again, so initUI cannot restart polling on this instance.
	 */
	private Timer timer = new Timer();
	/**
	 * Hold temporary message ids; the list reads them through isSendFailed and isSendInProgress to
	 * show each row's send state.
	 */
	private Set<String> sendFailedIds = new HashSet<String>();
	private Set<String> sendInprogressIds = new HashSet<String>();
	static final int SEND_MESSAGE_UOPDATEVIEW = 132;
	private TextView mTitleTX;
	private UserBrief curLongClickUserBrief;
	private ListView listView;
	private ChatListViewAdapter adapter;
	private BuLoadingTip buLoadingTip;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Set after the startup load so that the first non-empty server page empties the list before
	 * it is merged.
	 */
	private boolean isToCleanHistoryList = false;

	private String frushTitle = "";
	private String programId = "";

	private List<ChatMessage> historyMsgs = new ArrayList<ChatMessage>();
	private List<ChatMessage> newmessages = new ArrayList<ChatMessage>();
	private List<ChatMessage> chatMessagesNewList = new ArrayList<ChatMessage>();
	private List<ChatMessage> newChatMsgs = new ArrayList<ChatMessage>();

	/**
	 * Poll interval and first delay for refreshPullNewMessage, 10 seconds.
	 */
	private final static int SYNCHRONOUS_UPDATE_MINLLIS = 1000 * 10;

	/**
	 * Largest t seen in polled messages; zero means unset, and the first poll then starts 24 hours
	 * back.
	 */
	private long pullTime = 0;
	/**
	 * Page size of every sync request, and the row index kept in view after older history is
	 * prepended.
	 */
	public static int MAX_SIZE = 10;

	/**
	 * Cap of 18 rows when uiUpdateList is called with isLimit; with 25 messages only indices 7 to
	 * 24 are shown.
	 */
	private static final int MAX_LIST_SIZE = MAX_SIZE + 8;
	private static final int HISTORY_MSG_WAHT = 153;

	private ProgressBar mWarNewmeg;
	private ImageButton mSendPrizeBtn;

	private List<ChatMessage> messagesget = new ArrayList<ChatMessage>();

	private ChatActivity mChatActivity;
	private IChatMessagePersistence chatPersistence;
	private Handler mHandler;

	public ChatControlActivity(final ChatActivity chatActivity) {
		this.mChatActivity = chatActivity;
		this.chatPersistence = RadioApplication.getApplication().getChatPersistence();

		// Bound to the main looper so list changes coming from sync callbacks and the poll timer
		// run on the UI thread.
		this.mHandler = new Handler(mChatActivity.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				try {
					// An older page: it is reversed, stored, placed before the rows already shown,
					// and drawn uncapped with the position held near the old top.
					if (msg.what == HISTORY_MSG_WAHT) {
						historyMsgs.clear();
						historyMsgs = (List<ChatMessage>) msg.obj;
						Collections.reverse(historyMsgs);
						chatPersistence.saveChatMessages(historyMsgs);
						newChatMsgs.clear();
						if (historyMsgs != null && !historyMsgs.isEmpty() && historyMsgs.size() > 0) {
							newChatMsgs.addAll(historyMsgs);
						}
						newChatMsgs.addAll(adapter.getChatMessages());
						uiUpdateList(ChatMessageUtils.delStatus(newChatMsgs), false, true);

					} else if (msg.what == INIT_MSG_WAHT) {
						historyMsgs.clear();
						historyMsgs = (List<ChatMessage>) msg.obj;
						Collections.reverse(historyMsgs);
						chatPersistence.saveChatMessages(historyMsgs);
						newChatMsgs.clear();
						if (historyMsgs != null && !historyMsgs.isEmpty() && historyMsgs.size() > 0) {
							newChatMsgs.addAll(historyMsgs);
						}
						newChatMsgs.addAll(adapter.getChatMessages());
						uiUpdateList(ChatMessageUtils.delStatus(newChatMsgs), true, false);
					} else if (msg.what == NEW_MSG_IN_WAHT) {

						setChatTitle();

						newmessages.clear();
						chatMessagesNewList.clear();
						newmessages = (List<ChatMessage>) msg.obj;

						// A copy, so the merge does not change the adapter's own list before
						// refresh.
						chatMessagesNewList = new ArrayList<ChatMessage>(adapter.getChatMessages());

						newmessages = ChatMessageUtils.deDuplicate(chatMessagesNewList, newmessages);
						if (newmessages != null && !newmessages.isEmpty() && newmessages.size() > 0) {
							List<ChatMessage> dmMsgs = ChatMessageUtils.deMine(newmessages);
							chatMessagesNewList.addAll(dmMsgs);
						}
						// Moves pullTime to the newest t so the next poll starts there; t values
						// 100, 250 and 180 leave pullTime at 250.
						for (ChatMessage chat : chatMessagesNewList) {
							if (pullTime < chat.getT()) {
								pullTime = chat.getT();
							}
						}
						// The last visible row is neither the last item nor the count, so the user
						// has scrolled up: show the new-message indicator and redraw without
						// capping or scrolling.
						if (listView.getLastVisiblePosition() != (adapter.getCount() - 1) && listView.getLastVisiblePosition() != adapter.getCount()) {
							mWarNewmeg.setVisibility(View.VISIBLE);
							uiUpdateList(ChatMessageUtils.delStatus(chatMessagesNewList), false, false);
						} else {
							uiUpdateList(ChatMessageUtils.delStatus(chatMessagesNewList), true, false);
							mWarNewmeg.setVisibility(View.GONE);
						}
					} else if (msg.what == LOADING_DISSMIS_WHAT) {
						buLoadingTip.dismiss();
						mWarNewmeg.setVisibility(View.GONE);
						if (ChatControlActivity.this.swipeLayout != null) {
							ChatControlActivity.this.swipeLayout.setRefreshing(false);
						}
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	public Context getContext() {
		return mChatActivity;
	}

	public Activity getActivity() {
		return mChatActivity;
	}

	public void browserImage(String url) {
		ImageBrowserHolder.toBrowserDialog(mChatActivity.getSupportFragmentManager(), url);
	}

	private String getLastLongClickUserNameTag() {
		return curLongClickUserBrief == null ? null : "@" + curLongClickUserBrief.getName() + ":";
	}

	/**
	 * Ignored when logged out, when the message has no sender, or when the sender is the current
	 * user.
	 */
	public void onLongClickAuthorPhoto(ChatMessage chatMessage) {
		if (!UserTypeHolder.isLogin() || chatMessage.getSender() == null || UserTypeHolder.getMyUserBrief().getUid().equals(chatMessage.getSender().getUid()))
			return;
		if (null == bottom_bar)
			return;
		EditText edit = bottom_bar.getTxt_edit();
		if (null == edit)
			return;
		String edit_text = edit.getText().toString();
		// A prefix is added only if no user was chosen yet or the previous prefix is gone from the
		// text; with "@A: hi" in the box, long-pressing B changes nothing. The null check comes
		// first so indexOf never gets a null tag.
		if (curLongClickUserBrief == null || edit_text.indexOf(getLastLongClickUserNameTag()) < 0) {
			curLongClickUserBrief = chatMessage.getSender();

			// The prefix goes before the existing text: "@B:" and "hello" give "@B: hello",
			// coloured as a whole and with the cursor at the end.
			String addText = getLastLongClickUserNameTag() + " " + edit_text;

			SpannableString spanStr = new SpannableString(addText);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mChatActivity.getResources().getColor(R.color.chat_textinput_color));
			spanStr.setSpan(colorSpan, 0, addText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edit.setText(spanStr);

			edit.requestFocus();
			edit.performClick();
			edit.setSelection(addText.length());
			KeyboardUtil.startIme(getActivity());
		}
	}

	/**
	 * Same mention insertion as onLongClickAuthorPhoto, but from a UserBrief directly, with the
	 * same self and login checks.
	 */
	public void ATtosomeone(UserBrief mUserBrief) {
		if (!UserTypeHolder.isLogin() || mUserBrief == null || UserTypeHolder.getMyUserBrief().getUid().equals(mUserBrief.getUid()))
			return;
		if (null == bottom_bar)
			return;
		EditText edit = bottom_bar.getTxt_edit();
		if (null == edit)
			return;
		String edit_text = edit.getText().toString();
		if (curLongClickUserBrief == null || edit_text.indexOf(getLastLongClickUserNameTag()) < 0) {
			curLongClickUserBrief = mUserBrief;

			String addText = getLastLongClickUserNameTag() + " " + edit_text;

			SpannableString spanStr = new SpannableString(addText);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(mChatActivity.getResources().getColor(R.color.chat_textinput_color));
			spanStr.setSpan(colorSpan, 0, addText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			edit.setText(spanStr);

			edit.requestFocus();
			edit.performClick();
			edit.setSelection(addText.length());
			KeyboardUtil.startIme(getActivity());

		}
	}

	/**
	 * Must run once, after the layout is inflated: it finds the views, wires listeners, starts the
	 * poll timer and starts the startup load.
	 */
	public void initUI(View mChatActivityView, Object... params) {
		isToCleanHistoryList = false;
		buLoadingTip = (BuLoadingTip) mChatActivityView.findViewById(R.id.chat_frag_bu_load_tip);

		mTitleTX = (TextView) mChatActivityView.findViewById(R.id.title_bar);

		swipeLayout = (SwipeRefreshLayout) mChatActivityView.findViewById(R.id.swipe_container);

		room_id = "HN0001";

		bottom_bar = (ChatMessageBottomBar2) mChatActivityView.findViewById(R.id.bottom_bar);
		bottom_bar.setSendMessageListener(new ChatMessageBottomBar2.SendMessageListener() {
			@Override
			public void sendImage() {
				Intent mIntentToSelectPhoto = new Intent();
				mIntentToSelectPhoto.setClass(mChatActivity, SelectPhotoActivity.class);
				mChatActivity.startActivityForResult(mIntentToSelectPhoto, FIRST_REQUEST_CODE);
			}

			@Override
			public void sendText(String text, EditText editText) {
				// Empty input is ignored; only non-empty text is sent as type 0 and the box
				// cleared.
				if (!StringUtils.isEmpety(text)) {
					sendChatMessage(0, text);
					editText.setText("");
				}
			}

			@Override
			public void onPttStart() {
				// Starts counting whole seconds of recording; the count is sent as the voice
				// length.
				begianVoiceTime();
			}

			@Override
			public void onPttStop(int audioTime) {
				// Stops the count, then sends the recorded file as type 1 after 500 ms through a
				// Handler on the listener's own thread.
				cacleVoiceTime();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						sendChatMessage(1, "");
					}
				}, 500);
			}

		});
		bottom_bar.setParFragment(mChatActivity, mChatActivityView);
		bottom_bar.initUI();
		bottom_bar.authority(UserTypeHolder.isLogin());

		listView = (ListView) mChatActivityView.findViewById(R.id.interactive_listView);
		adapter = new ChatListViewAdapter(this);
		listView.setAdapter(adapter);
		// With normal transcript mode the list follows new rows only while its last row is
		// visible.
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		listView.setKeepScreenOn(true);
		// Posted so the jump to the last row happens after the list has been laid out.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if (mChatActivity.isViewValidated() && listView != null) listView.setSelection(adapter.getCount());
			}
		});
		bottom_bar.getTxt_edit().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mChatActivity.isViewValidated() && listView != null) listView.setSelection(listView.getBottom());
			}
		});

		mChatActivity.registerForContextMenu(listView);
		// Polls every 10 seconds on the timer's thread; refreshPullNewMessage then hands results
		// to mHandler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mChatActivity.isViewValidated()) ChatControlActivity.this.refreshPullNewMessage();
			}
		}, SYNCHRONOUS_UPDATE_MINLLIS, SYNCHRONOUS_UPDATE_MINLLIS);
		// A ProgressBar used as the new-message indicator: tapping it scrolls to the bottom and
		// hides it.
		mWarNewmeg = (ProgressBar) mChatActivityView.findViewById(R.id.wor_new_meg);
		mSendPrizeBtn = (ImageButton) mChatActivityView.findViewById(R.id.chat_prize_dj);
		bottom_bar.setProgressBar(mWarNewmeg);
		bottom_bar.setPrizeBtn(mSendPrizeBtn);
		mWarNewmeg.setVisibility(View.GONE);
		mWarNewmeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						if (mChatActivity.isViewValidated() && listView != null) listView.setSelection(listView.getBottom());
					}
				});
				mWarNewmeg.setVisibility(View.GONE);
			}
		});
		// Pulling down loads a page older than the first shown message.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshPushMessage(false);
			}
		});

		new refreshMessages4OnCreate().execute();
	}

	/**
	 * Exceptions from setSelection are ignored so a scroll during teardown cannot end the caller.
	 */
	public void toBottom() {
		if (mChatActivity.isViewValidated() && listView != null) {
			try {
				listView.setSelection(listView.getBottom());
				listView.setSelection(adapter.getCount());
			} catch (Exception e) {
			}
		}
	}

	public void cancelSync() {
		this.timer.cancel();
	}

	public void onHide() {
		if (mChatActivity.isViewValidated() && bottom_bar != null) bottom_bar.onHide();
	}

	/**
	 * The 200 ms delay lets a result posted just before it be handled first, since both go through
	 * mHandler.
	 */
	private void dismissLoading() {
		mHandler.sendEmptyMessageDelayed(LOADING_DISSMIS_WHAT, 200);
	}

	/**
	 * Uses the t of the first shown message as the starting time, or the current time when the
	 * list is empty.
	 */
	private void refreshPushMessage(boolean isinit) {
		long t = System.currentTimeMillis();
		if (adapter.getCount() > 0) {
			t = adapter.getItem(0).getT();
		}
		refreshPushMessage(t, isinit);
	}

	/**
	 * Requests MAX_SIZE messages around t with direction 0; isinit picks the startup or the
	 * history handling.
	 */
	private void refreshPushMessage(long t, final boolean isinit) {
		if (!mChatActivity.isViewValidated()) return;
		new ChatMessageSyncHandler(new ChatMessageSyncListener() {
			@Override
			public void syncChatMessageSuccess(int status, ChatMessageResult mChatMessageResult) {
				messagesget.clear();
				messagesget = mChatMessageResult.getChatMsgs();
				// Only a non-empty result is dispatched; an empty one still dismisses the loading tip.
				if (messagesget == null || mChatActivity == null) return;
				if (messagesget != null && messagesget.size() > 0) {
					// runOnUiThread runs before the handler message is queued, so the list is
					// emptied before the page is merged.
					if (isToCleanHistoryList && mChatActivity != null) {
						mChatActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uiUpdateList(new ArrayList<ChatMessage>(), true, false);
							}
						});
						isToCleanHistoryList = false;

					}
					
					Message msg = new Message();
					// Startup pages are capped and scrolled to the bottom; later pages keep the
					// reading position.
					if(isinit){
						msg.what = INIT_MSG_WAHT;
					}else{
						msg.what = HISTORY_MSG_WAHT;
					}
					msg.obj = messagesget;
					mHandler.sendMessage(msg);
				}
				dismissLoading();
				
			}

			@Override
			public void syncChatMessageFailed(int errorcode, int detail) {
				Message msg = new Message();
				msg.what = HISTORY_MSG_WAHT;
				msg.obj = new ArrayList<ChatMessage>();
				mHandler.sendMessage(msg);
				dismissLoading();
			}
		}).sync(UserTypeHolder.getMyUserBrief().getUid(), room_id, t, 0, MAX_SIZE);
	}

	/**
	 * Removes duplicates, shows at most the last MAX_LIST_SIZE rows when isLimit is set, then
	 * scrolls to the end; ispull keeps row MAX_SIZE 16 dp from the top, which after a full page of
	 * 10 older rows was the old first row.
	 */
	private void uiUpdateList(List<ChatMessage> chatMessages, boolean isLimit, boolean ispull) {
		if (!mChatActivity.isViewValidated()) return;
		List<ChatMessage> list = ChatMessageUtils.deDuplicate(chatMessages);
		if (isLimit && list.size() > MAX_LIST_SIZE) {
			adapter.refresh(list.subList(list.size() - MAX_LIST_SIZE, list.size()));
		} else {
			adapter.refresh(list);
		}
		adapter.notifyDataSetChanged();
		if (isLimit) listView.setSelection(adapter.getCount());

		if (ispull) {
			listView.setSelectionFromTop(MAX_SIZE, dip2px(getContext(), 16.0f));
		}
	}

	/**
	 * Rounds dp to pixels half up: 16 dp at density 2.0 gives 32.5, so 32; at density 1.5 it gives
	 * 24.5, so 24.
	 */
	private static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Runs on the timer thread; skipped while the view is invalid or no authority exists. A failed
	 * poll does nothing, so the next tick retries from the same pullTime.
	 */
	private void refreshPullNewMessage() {
		if (!mChatActivity.isViewValidated() || RadioApplication.getAuthority() == null) return;
		if (pullTime == 0) {
			pullTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
		}

		new ChatMessageSyncHandler(new ChatMessageSyncListener() {

			@Override
			public void syncChatMessageSuccess(int status, ChatMessageResult mChatMessageResult) {
				if (mChatMessageResult == null) return;
				messagesget.clear();
				messagesget = mChatMessageResult.getChatMsgs();

				// The subject of the reply becomes the title text and the program id; setChatTitle
				// shows it on the next new-message batch.
				if (mChatMessageResult != null && mChatMessageResult.getSubject() != null) {
					frushTitle = mChatMessageResult.getSubject().getSubject();
					programId = mChatMessageResult.getSubject().getSubject();
				}

				if (messagesget != null && !messagesget.isEmpty() && messagesget.size() > 0) {
					Message msg = new Message();
					msg.what = NEW_MSG_IN_WAHT;
					msg.obj = messagesget;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void syncChatMessageFailed(int errorcode, int detail) {

			}
		}).sync(RadioApplication.getAuthority().getUid(), room_id, pullTime, 1, MAX_SIZE);

	}

	/**
	 * Shows the subject after a fixed prefix, or a fixed default title when no subject has
	 * arrived.
	 */
	protected void setChatTitle() {
		if (frushTitle != null && frushTitle.length() > 0) {
			mTitleTX.setText("话题:" + frushTitle);
		} else {
			mTitleTX.setText("FM1041伴你出行每一刻");
		}
	}

	/**
	 * The content goes out as a new temporary message with a new id; the old entry is no longer
	 * marked failed.
	 */
	public void resendChatMessage(ChatMessage chat) {
		sendFailedIds.remove(chat.getId());
		sendChatMessage(chat.getType(), chat.getContent());
	}

	protected void sendChatMessage(int type, String content) {
		if (!mChatActivity.isViewValidated()) return;
		if (!UserTypeHolder.isLogin()) {
			ToastHolder.showErrorToast(R.string.error_send_fail);
		} else {
			String text = "";
			byte[] image = null;
			byte[] audio = null;
			// type: 0 text, 1 voice recording, 2 picture
			switch (type) {
				case 0:
					// Texts of up to 140 UTF-16 units are sent; 141 or more shows a toast and
					// sends nothing.
					if (content.length() <= 140) {
						text = content;
					} else {
						ToastHolder.showErrorToast("文字太长请重新编辑");
						return;
					}
					break;
				case 1:
					// Reads the last recording from the record cache file.
					audio = FileHolder.getBytesFromFile(new File(FileUtil.getRecordCacheFilePath()));
					break;
				case 2:
					try {
						// For pictures the content is an image path, scaled to the chat image size
						// and encoded at the chat quality.
						image = ImageCompressUtil.Bitmap2Bytes(ImageCompressUtil.compressBySize(content, ChatMessageUtils.ImageWth, ChatMessageUtils.ImageHei),
						                                       ChatMessageUtils.ImageQui);
					} catch (Exception e) {
						ToastHolder.showErrorToast("压缩图片失败");
						return;
					}
					break;
			}
			// Callbacks arrive on the main looper; voiceTime goes out as the length string.
			ChatCacheSenderEntity chatCacheSenderEntity = new ChatCacheSenderEntity(new ChatCacheMessageSendListener() {
				@Override
				public void sendChatMessageSuccess(ChatMessage tempChat, ChatMessage sentChat) {
					// On success the temporary id in the list is replaced by the server's id, and
					// both sets drop the temporary id.
					sendInprogressIds.remove(tempChat.getId());
					sendFailedIds.remove(tempChat.getId());
					for (ChatMessage cmsg : adapter.getChatMessages()) {
						if (cmsg.getId().equals(tempChat.getId())) {
							cmsg.setId(sentChat.getId());
						}
					}
					sendUpviewMessage(1);
				}

				@Override
				public void sendChatMessageFailed(ChatMessage tempChat, int errorcode) {
					// Rejected words or a muted user set the runner's send count to 6 and show a
					// toast; the lines below then still mark the message failed.
					if (errorcode == ErrorCode.UNSUPPORT_WORD_ERROR) {
						MainActivity.getInstance().getMessageSenderRunner().setSendNum(6);
						ToastHolder.showErrorToast("请您理性发言，遵守相关法律规定。");
						sendInprogressIds.remove(tempChat.getId());
						sendFailedIds.remove(tempChat.getId());
					}
					if (errorcode == ErrorCode.UNSUPPORT_USER_ERROR) {
						MainActivity.getInstance().getMessageSenderRunner().setSendNum(6);
						ToastHolder.showErrorToast("您已被禁言");
						sendInprogressIds.remove(tempChat.getId());
						sendFailedIds.remove(tempChat.getId());
					}
					sendFailedIds.add(tempChat.getId());
					sendInprogressIds.remove(tempChat.getId());
					sendUpviewMessage(1);
				}

			}, mChatActivity.getMainLooper(), UserTypeHolder.getMyUserBrief().getUid(), room_id, type, image, audio, text, "", new StringBuilder(String.valueOf(voiceTime)).toString());

			// Queued on the shared sender runner; the temporary message is added to the list
			// straight away and shown as in progress.
			MainActivity.getInstance().getMessageSenderRunner().addCacheSender(chatCacheSenderEntity);
			ChatMessage tempMsg = chatCacheSenderEntity.getChatMessage();
			sendInprogressIds.add(tempMsg.getId());

			adapter.getChatMessages().add(tempMsg);
			sendUpviewMessage(1);
		}
	}

	/**
	 * Only flag 1 posts a redraw.
	 */
	private void sendUpviewMessage(int flag) {
		Message message = null;
		switch (flag) {
			case 1:
				message = new Message();
				message.what = SEND_MESSAGE_UOPDATEVIEW;
				myHandler.sendMessage(message);
				break;
		}
	}

	public boolean isSendFailed(String messageId) {
		return sendFailedIds.contains(messageId);
	}

	public boolean isSendInProgress(String messageId) {
		return sendInprogressIds.contains(messageId);
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEND_MESSAGE_UOPDATEVIEW:
					updateListAtOnce();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Redraws with the cap, then posts a scroll to the end and hides the indicator.
	 */
	private void updateListAtOnce() {
		if (!mChatActivity.isViewValidated()) return;
		uiUpdateList(adapter.getChatMessages(), true, false);
		if (listView != null) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount());
					mWarNewmeg.setVisibility(View.GONE);
				}
			});
		}
	}

	private Timer timerVoice;

	private TimerTask taskVoice;

	/**
	 * Whole seconds since onPttStart; the first tick comes after 1 s, so a 3.5 s press gives 3.
	 */
	private int voiceTime = 0;

	private void begianVoiceTime() {
		// Daemon timer, so a running count does not keep the process alive.
		timerVoice = new Timer(true);
		taskVoice = new TimerTask() {

			@Override
			public void run() {

				voiceTime += 1;

			}
		};
		voiceTime = 0;
		timerVoice.schedule(taskVoice, 1000, 1000);
	}

	/**
	 * Both are cancelled and cleared so that the next recording creates a fresh Timer.
	 */
	private void cacleVoiceTime() {
		if (taskVoice != null) {
			taskVoice.cancel();
		}
		if (timerVoice != null) {
			timerVoice.cancel();
		}
		timerVoice = null;
		taskVoice = null;
	}

	/**
	 * Stops voice counting and drops view references; polling continues until cancelSync, and each
	 * tick checks isViewValidated.
	 */
	public void onDestroyView() {
		cacleVoiceTime();
		listView = null;
		bottom_bar = null;
		buLoadingTip = null;
	}

	/**
	 * Refreshes the input bar's login state and scrolls to the newest message.
	 */
	public void onResume() {
		if (!mChatActivity.isViewValidated()) return;
		if (bottom_bar != null) {
			bottom_bar.authority(UserTypeHolder.isLogin());
		}
		toBottom();
	}

	public void onPause() {
		if (!mChatActivity.isViewValidated()) return;

	}

	/**
	 * Opens the sender's details, or shows a toast when the message has no sender.
	 */
	public void browserUseInfo(ChatMessage chatMessage) {
		if (chatMessage.getSender() != null) {
			ChatCommonHelper.getInstance().showUserDetail(chatMessage.getSender(), mChatActivity);
		} else {
			ToastHolder.showErrorToast("无发送者信息");
		}
	}

	public void browserUseInfo(ChatMessage chatMessage, ChatControlActivity chatControl) {
		if (chatMessage.getSender() != null) {
			ChatCommonHelper.getInstance().showUserDetail(chatMessage.getSender(), mChatActivity, chatControl);
		} else {
			ToastHolder.showErrorToast("无发送者信息");
		}
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	/**
	 * Startup load: reads stored messages off the UI thread, then starts the first server request.
	 */
	private class refreshMessages4OnCreate extends AsyncTask<Void, Void, List<ChatMessage>> {

		@Override
		protected List<ChatMessage> doInBackground(Void... params) {
			List<ChatMessage> messages = new ArrayList<ChatMessage>();
			if (mChatActivity.isViewValidated()) {
				long t = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7;
				// Takes public rows, those with an empty or null toman, with t before now plus
				// seven days, ascending, skipping all but the newest 20: with 50 rows the offset
				// is 30 and rows 30 to 49 come back. SQLite treats a negative offset as zero, so
				// fewer than 20 rows returns them all.
				messages = chatPersistence.getChatMessagesBySQL(String.format("Select * from %s where t < %d and ( ifnull(toman,'') = '')  ORDER BY t ASC LIMIT 21 OFFSET ((Select count(id) from %s where t < %d and ( ifnull(toman,'')='') )-20)", "chatmsg", t, "chatmsg", t), new String[0]);
			}
			return messages;
		}

		@Override
		protected void onPostExecute(List<ChatMessage> messages) {
			// Stored rows go before any rows already shown; with none, the loading tip is shown
			// until the server page arrives.
			int onLoadDataCount = messages.size();
			if (mChatActivity.isViewValidated()) {
				if (onLoadDataCount > 0) {
					List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
					chatMessages.addAll(messages);
					chatMessages.addAll(adapter.getChatMessages());
					uiUpdateList(chatMessages, true, false);
				}
				if (messages.size() <= 0) ChatControlActivity.this.buLoadingTip.loding("刷新中...");
				isToCleanHistoryList = true;
				// Asks the server from now plus seven days with isinit true, so the page replaces
				// the stored rows through isToCleanHistoryList.
				refreshPushMessage(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7, true);
			}
		}
	}

}
