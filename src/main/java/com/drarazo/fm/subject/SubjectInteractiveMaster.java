/*
 * Runs a subject's live chat screen, which has a full message list, a second list holding only
 * messages whose sender is one of the program's DJs, and a bottom bar for sending text, voice or
 * images. initUI binds the views, loads a first page of history through refreshPushMessage, and
 * starts a timer that calls refreshPullNewMessage every ten seconds. Timer results pass through
 * synchronousHandler into uiUpdateList. uiUpdateList is the single place where both adapters are
 * refilled and where message ids are recorded in recivedMessageIds, which later pulls use to skip
 * duplicates. Sends append the server's message on success, or a local placeholder marked as
 * failed.
 */
package com.drarazo.fm.subject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.fm.Params;
import com.drarazo.fm.db.FM1041SubjectHolder;
import com.drarazo.fm.db.UserBriefHolder;
import com.drarazo.fm1041.protocol.Program.FM1041DiscJockey;
import com.drarazo.fm1041.protocol.Program.FM1041Program;
import com.drarazo.pta.Protocol.Message.ChatMessage;
import com.drarazo.pta.Protocol.Message.ChatMessageSendHandler;
import com.drarazo.pta.Protocol.Message.ChatMessageSyncHandler;
import com.drarazo.pta.Protocol.Message.IChatMessageSendView;
import com.drarazo.pta.Protocol.Message.IChatMessageSyncView;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.ImageProcessHandler;
import com.drarazo.pta.image.SelectPicManager;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.user.UserShowerHolder;
import com.drarazo.pta.widget.BuChatMessageBottomBar;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.GenerallyHolder;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.BuPullDownView;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public interface SubjectInteractiveMaster
{
	/**
	 * Holds the views that initUI looks up, so the other methods can reach them through
	 * mViewHolder without calling findViewById again.
	 */
	class InteractiveViewHolder
	{
		TextView subject_des;
		BuChatMessageBottomBar bottom_bar;
		Button togger_subject_btn, togger_dj_ll_btn;
		LinearLayout dj_ctrl_ll, subject_ctrl_ll, interactive_ctrl_ll;
		BuRefreshListView dj_list_view;
		ListView interactive_list_view;
		//interactive
		BuPullDownView buPullDownView;
	}

	/**
	 * Drives the interactive screen: it handles the two panel toggles, keeps both lists in step,
	 * and is the listener for the bottom bar, the pull-down view and the message list's scrolling.
	 */
	public class InteractiveLogic extends UILogic<PtaActivity, InteractiveViewHolder> implements
			PtaUI, SubjectInteractiveAdapterMaster,
			BuChatMessageBottomBar.SendMessageListener,
			BuPullDownView.PullDownViewListener, AbsListView.OnScrollListener {

		String TAG = InteractiveLogic.class.getName();
		/**
		 * Both values stay empty when initUI gets no single Bundle, and subject_id is then sent as
		 * is with every sync and send.
		 */
		private String subject_id = "", subject_des = "";
		private InteractiveAdapter djAdapter;
		InteractiveAdapter interactiveAdapter;
		/**
		 * Stays 0 in this class, so onScroll compares the list count against 1.
		 */
		private int dataCount = 0;
		private static final int DJ_DATA_MAX_SIZE = 40;
		/**
		 * DJs of the current program, keyed by uid; a later DJ with the same uid replaces an
		 * earlier one. A message goes to the DJ list when its sender id is a key here.
		 */
		private Map<String, FM1041DiscJockey> discJockeys = new HashMap<String, FM1041DiscJockey>();
		//同步定时器
		private Timer timer = new Timer();
		/**
		 * Ids of every message that has passed through uiUpdateList, including ones later trimmed
		 * from the adapter, so a timer pull never brings them back.
		 */
		Set<String> recivedMessageIds = new HashSet<String>();
		/**
		 * Ids of the local placeholders made by sendFailToUpdateList; isSendFailed reads it.
		 */
		private Set<String> sendFailedIds = new HashSet<String>();
		
		/**
		 * Replaced in the constructor by the stored brief for the current user id; it is sent as
		 * the sender of each outgoing message.
		 */
		private UserBrief selfBrief = new UserBrief();
		
		public InteractiveLogic(PtaActivity t){
			super(t, new InteractiveViewHolder());
			selfBrief = UserBriefHolder.convertUserBrief(t.cuid);
			
			// Created with no explicit looper, so its callback runs on the thread that builds this
			// object; the timer's results are routed here before any adapter or view is touched.
			synchronousHandler = new Handler(new Handler.Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == SYNCHRONOUS_NEW_MESSAGE_WAHT) {
						List<ChatMessage> messages = (List<ChatMessage>) msg.obj;
						int onLoadDataCount = messages.size();
						if (onLoadDataCount > 0) {
							List<ChatMessage> chatMessagesNewList = 
									new ArrayList<ChatMessage>();
							// Starts from a copy of what the adapter shows, so the new messages
							// are appended after the current ones.
							chatMessagesNewList.addAll(interactiveAdapter.getChatMessages());
							for (ChatMessage chatMessage : messages) {
								// Skips ids already shown or trimmed. For example, a pull that
								// returns the last shown message again adds nothing for it.
								if(!recivedMessageIds.contains(chatMessage.getMessageId())){
									chatMessagesNewList.add(chatMessage);
								}
							}
							// Passes true, so only the newest MAX_LIST_SIZE messages are kept:
							// with 18 shown and 5 new, subList(3, 23) keeps the last 20.
							uiUpdateList(chatMessagesNewList, true);
							// Jumps to the end only when the last visible row is at or beyond the
							// adapter count minus one, so a user reading older messages isn't
							// pulled down.
							if (((InteractiveViewHolder) mViewHolder).interactive_list_view.
									getLastVisiblePosition() >= interactiveAdapter.getCount() - 1) {
								((InteractiveViewHolder) mViewHolder).interactive_list_view.
								setSelection(interactiveAdapter.getCount());
							}
							return false;
						}
					}
					return false;
				}
			});
			
			// After an image is chosen and processed, the handler calls back with the cached file
			// name, which is sent as a type 2 message.
			imageProcessHandler = new ImageProcessHandler(mActivity, 
					new ImageProcessHandler.ImageProcessListener(){

				@Override
				public void toSetImage(Activity context, Intent data) {
						sendChatMessage(2, 
								data.getExtras().getString("file_name"));
				}
				
			});
		}
		
		/**
		 * The button's tag holds its current state, 0 for open and 1 for closed; each click flips
		 * it through extendClose or extendOpen.
		 */
		@Override
		public void onClick(View v) {
			if(v.getId() == ((InteractiveViewHolder) mViewHolder).togger_subject_btn.getId()){
				int state = Integer.valueOf(v.getTag().toString());
				if (state == STATE_OPEN) {
					extendClose(((InteractiveViewHolder) mViewHolder).togger_subject_btn,
							Extend.INTERACTIVE);
				} else if (state == LIST_STATE_CLOSE) {
					extendOpen(((InteractiveViewHolder) mViewHolder).togger_subject_btn,
							Extend.INTERACTIVE);
				}
			} else if(v.getId() == ((InteractiveViewHolder) mViewHolder).togger_dj_ll_btn.getId()){
				int state = Integer.valueOf(v.getTag().toString());
				if (state == STATE_OPEN) {
					extendClose(((InteractiveViewHolder) mViewHolder).togger_dj_ll_btn,
							Extend.DJ);
				} else if (state == LIST_STATE_CLOSE) {
					extendOpen(((InteractiveViewHolder) mViewHolder).togger_dj_ll_btn, 
							Extend.DJ);
				}
			}
		}
		
		enum Extend{
			DJ, INTERACTIVE;
		}
		
		/**
		 * Shows the open arrow, tags the button as open and shows its panel. Opening the DJ panel
		 * sets weights 1:2; opening the subject panel sets 2:1.
		 */
		private void extendOpen(Button button, Extend extend){
			Drawable drawable = mActivity.getResources().getDrawable(
					R.drawable.ic_fm_subject_interactive_split_open);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight());
			button.setCompoundDrawables(null, null, drawable, null);
			button.setTag(STATE_OPEN);
			// Comparing ordinals gives the same result as comparing the enum values directly.
			if(extend.ordinal() == Extend.DJ.ordinal()){
				toggerLayoutWeight(1, 2);
				((InteractiveViewHolder) mViewHolder).dj_ctrl_ll.setVisibility(View.VISIBLE);
			} else {
				((InteractiveViewHolder) mViewHolder).subject_ctrl_ll.setVisibility(View.VISIBLE);
				toggerLayoutWeight(2, 1);
			}
		}

		/**
		 * Both containers are assumed to sit in a LinearLayout, since their layout params are cast
		 * to LinearLayout.LayoutParams. The params are set again after the change so that the new
		 * weight takes effect.
		 */
		private void toggerLayoutWeight(int djWeight, int interactiveWeight) {
			LinearLayout.LayoutParams params_dj_ctrl_ll = (LinearLayout.LayoutParams) ((InteractiveViewHolder) mViewHolder).
					dj_ctrl_ll.getLayoutParams();
			params_dj_ctrl_ll.weight = djWeight;
			((InteractiveViewHolder) mViewHolder).dj_ctrl_ll.setLayoutParams(params_dj_ctrl_ll);
			
			LinearLayout.LayoutParams params_interactive_ctrl_ll =(LinearLayout.LayoutParams) ((InteractiveViewHolder) mViewHolder).
					interactive_ctrl_ll.getLayoutParams();
			params_interactive_ctrl_ll.weight = interactiveWeight;
			((InteractiveViewHolder) mViewHolder).interactive_ctrl_ll.setLayoutParams(params_interactive_ctrl_ll);
		}
		
		/**
		 * Mirrors extendOpen: it sets the closed arrow, tag 1 and hides the panel. Closing the DJ
		 * panel sets weights 2:1; closing the subject panel sets 1:1. Both buttons share these two
		 * weights, so whichever was clicked last decides them.
		 */
		private void extendClose(Button button, Extend extend){
			Drawable drawable = mActivity.getResources().getDrawable(
					R.drawable.ic_fm_subject_interactive_split_close);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight());
			button.setCompoundDrawables(null, null, drawable, null);
			button.setTag(LIST_STATE_CLOSE);
			if(extend.ordinal() == Extend.DJ.ordinal()){
				((InteractiveViewHolder) mViewHolder).dj_ctrl_ll.setVisibility(View.GONE);
				toggerLayoutWeight(2, 1);
			} else {
				((InteractiveViewHolder) mViewHolder).subject_ctrl_ll.setVisibility(View.GONE);
				toggerLayoutWeight(1, 1);
			}
		}

		/**
		 * Expects exactly one Bundle argument carrying subject_id, subject_des and program_id;
		 * anything else leaves the subject empty and the DJ map unfilled.
		 */
		@Override
		public void initUI(Object... os) {
			if(os != null && os.length == 1){
				Bundle bundle = (Bundle)os[0];
				subject_id =	bundle.getString("subject_id");
				subject_des =	bundle.getString("subject_des");
				FM1041Program fm1041Program = FM1041SubjectHolder.query(bundle.getString("program_id"));
				if(fm1041Program != null){
					List<FM1041DiscJockey> discJockeys_list= fm1041Program.getDJs();
					if(discJockeys_list != null){
						for(FM1041DiscJockey dj : discJockeys_list){
							// DJs are keyed by uid so that filterDjList and browserUseInfo can
							// match a message's sender id against them.
							discJockeys.put(dj.getUid(), dj);
						}
					}
				}
			}
			
			((InteractiveViewHolder) mViewHolder).subject_des = (TextView) mActivity.findViewById(R.id.subject_des);
			((InteractiveViewHolder) mViewHolder).subject_des.setText(subject_des);
			
			((InteractiveViewHolder) mViewHolder).bottom_bar = (BuChatMessageBottomBar) mActivity.findViewById(R.id.bottom_bar);
			((InteractiveViewHolder) mViewHolder).bottom_bar.setSendMessageListener(this);
			
			((InteractiveViewHolder) mViewHolder).togger_subject_btn = (Button) mActivity.findViewById(R.id.togger_subject_btn);
			((InteractiveViewHolder) mViewHolder).togger_dj_ll_btn = (Button) mActivity.findViewById(R.id.togger_dj_ll_btn);
			
			((InteractiveViewHolder) mViewHolder).dj_ctrl_ll = (LinearLayout) mActivity.findViewById(R.id.dj_listView_ll);
			((InteractiveViewHolder) mViewHolder).subject_ctrl_ll = (LinearLayout) mActivity.findViewById(R.id.subject_ctrl_ll);
			((InteractiveViewHolder) mViewHolder).interactive_ctrl_ll = (LinearLayout) mActivity.findViewById(R.id.interactive_ctrl_ll);
			
			((InteractiveViewHolder) mViewHolder).dj_list_view = (BuRefreshListView) mActivity.findViewById(R.id.dj_listView);
			((InteractiveViewHolder) mViewHolder).interactive_list_view = (ListView) mActivity.findViewById(R.id.interactive_listView);
			
			// Both adapters start empty; the DJ adapter is only ever filled by filterDjList.
			djAdapter = new InteractiveAdapter(mActivity, new ArrayList<ChatMessage>(), this);
			interactiveAdapter = new InteractiveAdapter(mActivity, new ArrayList<ChatMessage>(), this);
			
			((InteractiveViewHolder) mViewHolder).dj_list_view.setAdapter(djAdapter);
			
			// The empty header takes list position 0, so every message row is shifted by one. This
			// is why the history scroll uses onLoadDataCount + 1. The header is added before
			// setAdapter, as ListView requires on older platform versions.
			headerView = new TextView(mActivity);
			((InteractiveViewHolder) mViewHolder).interactive_list_view.addHeaderView(headerView);
			
			((InteractiveViewHolder) mViewHolder).interactive_list_view.setAdapter(interactiveAdapter);
			((InteractiveViewHolder) mViewHolder).interactive_list_view.setOnScrollListener(this);
			((InteractiveViewHolder) mViewHolder).interactive_list_view.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			((InteractiveViewHolder) mViewHolder).interactive_list_view.setKeepScreenOn(true);
			((InteractiveViewHolder) mViewHolder).interactive_list_view.post(new Runnable() {
								
								// Runs after the list has been laid out, so getCount is current
								// when the list scrolls to its end.
								@Override
								public void run() {
									((InteractiveViewHolder) mViewHolder).interactive_list_view.setSelection(
											((InteractiveViewHolder) mViewHolder).interactive_list_view.getCount());
								}
							});
			
			mActivity.registerForContextMenu(((InteractiveViewHolder) mViewHolder).interactive_list_view);
			
			((InteractiveViewHolder) mViewHolder).togger_subject_btn.setTag(STATE_OPEN);
			((InteractiveViewHolder) mViewHolder).togger_dj_ll_btn.setTag(STATE_OPEN);

			((InteractiveViewHolder) mViewHolder).togger_subject_btn.setOnClickListener(this);
			((InteractiveViewHolder) mViewHolder).togger_dj_ll_btn.setOnClickListener(this);
			

			((InteractiveViewHolder) mViewHolder).buPullDownView = (BuPullDownView) mActivity.findViewById(R.id.interactive_pull_down_view);
			((InteractiveViewHolder) mViewHolder).buPullDownView.setTopViewInitialize(true);
			((InteractiveViewHolder) mViewHolder).buPullDownView.setCloseTopAllowRefersh(false);
			((InteractiveViewHolder) mViewHolder).buPullDownView.setHasbottomViewWithoutscroll(false);
			((InteractiveViewHolder) mViewHolder).buPullDownView.setPullDownViewListener(this);
			
			// The adapter is still empty here, so the first history request uses time 0.
			refreshPushMessage();
			
			// The first pull happens ten seconds after setup, then every ten seconds, on the
			// timer's background thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshPullNewMessage();
				}
			}, SYNCHRONOUS_UPDATE_MINLLIS, SYNCHRONOUS_UPDATE_MINLLIS);
		}

		/**
		 * Stops all later timer pulls; the timer can't be restarted after this.
		 */
		public void cancelSync() {
			timer.cancel();
		}
		
		/**
		 * Called on pull-down: it resets transcript mode and loads another page of older messages.
		 */
		@Override
		public void refreshData() {
				((InteractiveViewHolder) mViewHolder).interactive_list_view.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				refreshPushMessage();
		}

		TextView headerView;
		private static final int STATE_OPEN = 0;
		private static final int LIST_STATE_CLOSE = 1;
		Handler synchronousHandler;
		private static final int MAX_LIST_SIZE = 20;
		private static final int SYNCHRONOUS_NEW_MESSAGE_WAHT = 1 << 12;
		private static final int SYNCHRONOUS_UPDATE_MINLLIS = 10 * 1000;
		/**
		 * Loads messages older than the first shown item, using that item's timestamp as the bound
		 * (0 when empty). It prepends them without trimming, then keeps the view on the row the
		 * user was reading.
		 */
		private void refreshPushMessage() {
			
			long t = 0;
			if(interactiveAdapter.getCount() > 0){
				t = interactiveAdapter.getItem(0).getT();
			}
			
			ChatMessageSyncHandler chatMessageSyncHandler = new ChatMessageSyncHandler(
					new IChatMessageSyncView() {
						@Override
						public void syncChatMessageSuccess(
								List<ChatMessage> messages) {
							
							PtaDebug.e(TAG,"push message success!...");
							
							int onLoadDataCount = messages.size();
							
							if(onLoadDataCount > 0){
								
								List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
								chatMessages.addAll(messages);
								// Older messages go first, followed by those already shown, and
								// isLimit is false so that history isn't trimmed away.
								chatMessages.addAll(interactiveAdapter.getChatMessages());
								uiUpdateList(chatMessages, false);
								
								ListView interactive_list_view= ((InteractiveViewHolder) mViewHolder).interactive_list_view;
								int headerViewHeight = headerView.getHeight();
								// Row onLoadDataCount + 1 is the former first message, since the
								// header is row 0 and rows 1 to n are new. For example, with 10
								// loaded, row 11 is placed just below the top view and header.
								interactive_list_view.setSelectionFromTop(
										onLoadDataCount + 1, 
										((InteractiveViewHolder) mViewHolder).buPullDownView.getTopViewHeight() + headerViewHeight);
								
							} else {
								((InteractiveViewHolder) mViewHolder).interactive_list_view.
								setSelectionFromTop(1, ((InteractiveViewHolder) mViewHolder).buPullDownView.getTopViewHeight());
							}
							
						}

						@Override
						public void syncChatMessageFailed(int errorcode) {
							PtaDebug.e(TAG,"push chat message fail :" + errorcode);
							((InteractiveViewHolder) mViewHolder).interactive_list_view.
							setSelectionFromTop(1, ((InteractiveViewHolder) mViewHolder).buPullDownView.getTopViewHeight());
						}
					}, mActivity.getMainLooper());
			
			// Passes the main looper, so both callbacks can touch the views directly.
			chatMessageSyncHandler.sync(subject_id, t, Params.Refresh.PULL.index, 10);
		}
		
		/**
		 * Refills the message adapter, trimming to the newest 20 when isLimit is set. The full
		 * untrimmed list is then passed on for the DJ filter and id recording.
		 */
		final void uiUpdateList(
				List<ChatMessage> chatMessages, boolean isLimit) {
			if (isLimit && chatMessages.size() > MAX_LIST_SIZE) {
				interactiveAdapter.refresh(chatMessages.subList(chatMessages.size() - MAX_LIST_SIZE, chatMessages.size()));
			} else {
				interactiveAdapter.refresh(chatMessages);
			}
			interactiveAdapter.notifyDataSetChanged();
			filterDjList(chatMessages);
		}

		private void filterDjList(List<ChatMessage> chatMessages) {
			List<ChatMessage> djMessages = new ArrayList<ChatMessage>();
			for(ChatMessage message : chatMessages){
				if(discJockeys.containsKey(message.getSenderId())){
					djMessages.add(message);
				}
				recivedMessageIds.add(message.getMessageId());
			}
			// The DJ list is always capped at the newest 40, whatever isLimit was.
			if (djMessages.size() > DJ_DATA_MAX_SIZE) {
				djAdapter.refresh(djMessages.subList(djMessages.size() - DJ_DATA_MAX_SIZE, djMessages.size()));
			} else {
				djAdapter.refresh(djMessages);
			}
			djAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Starts at 0 and becomes the timestamp of the last, newest message in each non-empty
		 * pull result. It is the lower bound for the next timer pull.
		 */
		long pullTime = 0;
		/**
		 * Fetches messages after pullTime and hands them to synchronousHandler as a Message.
		 * Unlike refreshPushMessage, no looper is given to the sync handler here.
		 */
		final void refreshPullNewMessage() {
			ChatMessageSyncHandler chatMessageSyncHandler = new ChatMessageSyncHandler(
					new IChatMessageSyncView() {
						@Override
						public void syncChatMessageSuccess(
								List<ChatMessage> messages) {
							if(messages.size() > 0){
								// pullTime moves forward only on a non-empty result; an empty
								// result leaves it unchanged and sends an empty list, which the
								// handler ignores.
								pullTime = messages.get(messages.size() - 1).getT();
								PtaDebug.e("PULL_TIME:", pullTime);
							}
							
							PtaDebug.e(TAG,"pull message success!...");
							
							Message msg = new Message();
							msg.what = SYNCHRONOUS_NEW_MESSAGE_WAHT;
							msg.obj = messages;
							synchronousHandler.sendMessage(msg);
						}

						@Override
						public void syncChatMessageFailed(int errorcode) {
							PtaDebug.e(TAG,"pull chat message fail :" + errorcode);
						}
					});
			chatMessageSyncHandler.sync(subject_id, pullTime, Params.Refresh.PUSH.index, 10);
		}
		
		/**
		 * True when the bottom of the last child fits inside the list and the last visible
		 * position is the final row. The adapter from getAdapter counts the header, so its count
		 * matches list positions.
		 */
		@Override
		public boolean isListViewToBottom() {
			return ((InteractiveViewHolder) mViewHolder).interactive_list_view.getChildAt(
					((InteractiveViewHolder) mViewHolder).interactive_list_view
							.getChildCount() - 1).getBottom() <= 
								((InteractiveViewHolder) mViewHolder).interactive_list_view.getHeight()
									&& ((InteractiveViewHolder) mViewHolder).interactive_list_view
										.getLastVisiblePosition() == ((InteractiveViewHolder) mViewHolder).interactive_list_view
											.getAdapter().getCount() - 1;
		}

		@Override
		public boolean isListViewToTop() {
			// Looks up the child whose index equals the first visible position and treats a top of
			// 0 as being at the top.
			View topListView = ((InteractiveViewHolder) mViewHolder).interactive_list_view.
					getChildAt(((InteractiveViewHolder) mViewHolder).interactive_list_view.getFirstVisiblePosition());
			return topListView != null && topListView.getTop() == 0;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops with that child flush at the top, close-top refresh is turned
			// off and the pull-down view's top scroll starts.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				View topListView = ((InteractiveViewHolder) mViewHolder).interactive_list_view.
						getChildAt(((InteractiveViewHolder) mViewHolder).interactive_list_view.getFirstVisiblePosition());
				if(topListView != null && topListView.getTop() == 0){
					((InteractiveViewHolder) mViewHolder).buPullDownView.setCloseTopAllowRefersh(false);
					((InteractiveViewHolder) mViewHolder).buPullDownView.startTopScroll();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (((InteractiveViewHolder) mViewHolder).buPullDownView != null) {
				// Close-top refresh is allowed only once the list's count, header included,
				// reaches dataCount + 1.
				if (((InteractiveViewHolder) mViewHolder).interactive_list_view.getCount() < dataCount + 1) {
					((InteractiveViewHolder) mViewHolder).buPullDownView.setCloseTopAllowRefersh(false);
				} else {
					((InteractiveViewHolder) mViewHolder).buPullDownView.setCloseTopAllowRefersh(true);
				}
			}
		}

		@Override
		public void onPttStart() {
			
		}

		@Override
		public void onPttStop(File file, int audioTime) {
				// Only the file name is sent; sendChatMessage reads the recording back from the
				// voice cache directory.
				sendChatMessage(1, file.getName());
		}

		@Override
		public void sendText(String text, EditText editText) {
			// Empty text is ignored. Otherwise the field is cleared right after the send starts,
			// without waiting for the result.
			if(!StringUtils.isEmpety(text)){
				sendChatMessage(0, text);
				editText.setText("");
			}
		}

		@Override
		public void sendImage() {
			SelectPicManager.selector(mActivity);
		}

		private ImageProcessHandler imageProcessHandler;
		
		protected void onActivityResult(int requestCode,
				int resultCode, Intent data) {
			imageProcessHandler.onActivityResult(requestCode, 
					resultCode, data);
		}
		
		// type: 0 text, 1 voice file name, 2 image file name
		protected void sendChatMessage(final int type, final String content) {
			FileCache fileCache = new FileCache();
			String text = "";
			byte[] image = null;
			byte[] audio = null;
			
			switch (type) {
			case 0:
				text = content;
				break;
			case 1:
				audio = FileHolder
						.getBytesFromFile(fileCache.getFile(content,FileCache.CacheDir.DIR_PTT));
				break;
			case 2:
				image = FileHolder
				.getBytesFromFile(fileCache.getFile(content,FileCache.CacheDir.DIR_PIC));
				break;
			}
			
			mActivity.showLoading();
			
			ChatMessageSendHandler sendHandler = new ChatMessageSendHandler(
					new IChatMessageSendView() {
						@Override
						public void sendChatMessageSuccess(ChatMessage chat) {
							sendOverdToUpdateList(chat);
							mActivity.dismissLoading();
						}
						@Override
						public void sendChatMessageFailed(int errorcode) {
							mActivity.dismissLoading();
							PtaDebug.e(TAG, "发送失败:" + errorcode);
							ToastHolder.showErrorToast(mActivity, R.string.error_send_fail);
							// The failed message still appears in the list as a local placeholder
							// built from the same type and content.
							sendFailToUpdateList(type, content);
						}
					}, mActivity.getMainLooper());
			sendHandler.sendChartMessage(subject_id, selfBrief, type, image, audio, text);
		}
		
		public boolean isSendFailed(String messageId) {
			return sendFailedIds.contains(messageId);
		}
		
		/**
		 * Builds a local message with a generated serial id, the current user, the subject and the
		 * current time. Its id goes into sendFailedIds before it is appended, so isSendFailed
		 * already reports it when the list redraws.
		 */
		final void sendFailToUpdateList(int type, String content){
			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setContent(content);
			chatMessage.setMessageId(GenerallyHolder.nextSerialNumber());
			sendFailedIds.add(chatMessage.getMessageId());
			chatMessage.setSenderId(mActivity.cuid);
			chatMessage.setSubjectId(subject_id);
			chatMessage.setType(type);
			if(selfBrief == null){
				selfBrief = new UserBrief();
			}
			chatMessage.setT(System.currentTimeMillis());
			chatMessage.setSender(selfBrief);
			sendOverdToUpdateList(chatMessage);
		}
		
		/**
		 * Appends one message and trims to the newest 20. The id is recorded through uiUpdateList,
		 * so a later timer pull that returns the same id won't add it twice.
		 */
		final void sendOverdToUpdateList(ChatMessage chatMessage) {
			List<ChatMessage> chatMessages = new ArrayList<ChatMessage>(interactiveAdapter.getChatMessages());
			chatMessages.add(chatMessage);
			uiUpdateList(chatMessages, true);
			((InteractiveViewHolder) mViewHolder).interactive_list_view.post(new Runnable() {
							
							// Posted so that the scroll happens after the adapter change has been
							// laid out.
							@Override
							public void run() {
								((InteractiveViewHolder) mViewHolder).interactive_list_view.setSelection(
										((InteractiveViewHolder) mViewHolder).interactive_list_view.getCount());
							}
						});
		}

		/**
		 * A sender found in the DJ map opens the DJ profile from the stored DJ record; any other
		 * sender opens the plain user view by id.
		 */
		public void browserUseInfo(ChatMessage chatMessage) {
			if(discJockeys.containsKey(chatMessage.getSenderId())){
				FM1041DiscJockey discJockey = discJockeys.get(chatMessage.getSenderId());
				UserShowerHolder.browserDJ(mActivity, discJockey);
			} else {
				UserShowerHolder.onlyBrowser(mActivity, chatMessage.getSenderId());
			}
		}

	}
}
