/*
 * Adapts a list of chat messages to ListView rows. Each message is shown as text, voice or image,
 * placed right when its sender id equals the activity's cuid and left otherwise, inside a shared
 * shell layout. Row clicks post VIEW_RESULT to a main-looper handler, which either opens the image
 * browser or toggles voice playback. For playback, a CountDownTimer sized to the clip length later
 * posts a stop message to a second handler, which stops the animation and calls the activity's
 * stopTracker. Resend buttons and avatar clicks go to the InteractiveLogic passed in, which also
 * reports which message ids failed to send.
 */
package com.drarazo.fm.subject;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarazo.pta.Protocol.Message.ChatMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.download.DownloadHolder;
import com.drarazo.pta.emoji.EmojiConversionHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.image.ImageBrowserHolder;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.jglh.widget.BuPttAnimView;
import com.calrelor.pta.lib.misc.Timer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public interface SubjectInteractiveAdapterMaster {

	/**
	 * Message codes used with the two handlers. Only VIEW_RESULT is checked in a handler;
	 * playerHandler acts on any message it receives.
	 */
	interface IHandler {
		int VIEW_RESULT = 147;
		int STOP_PALYER = 489616;
		int DELETE_ITME_OP = 625340;
	}

	/**
	 * The six view types are contiguous from 0 to 5. ListView requires every value from
	 * getItemViewType to lie in [0, getViewTypeCount()), and ITEM_TYPE_VIEW_COUNT is that bound.
	 */
	interface IAdapter {
		int TEXT_ITEM_LEFT = 0;
		int PTT_ITEM_LEFT = 1;
		int IMAGE_ITEM_LEFT = 2;

		int TEXT_ITEM_RIGHT = 3;
		int PTT_ITEM_RIGHT = 4;
		int IMAGE_ITEM_RIGHT = 5;

		int ITEM_TYPE_VIEW_COUNT = 6;

		/**
		 * 300,000 ms. Two consecutive messages further apart than this get a visible time label on
		 * the later one.
		 */
		long FIVE_MINUTES = 1000 * 60 * 5;

		/**
		 * Caches the shell-layout views shared by every row type; the subclasses add the single
		 * content view each type puts into the shell's container.
		 */
		class ViewHolder {
			ImageButton re_send_btn;
			ImageView fm_author_photo;
			TextView fm_comment_time;
			TextView fm_sender_name;
		}

		class TextViewHolder extends ViewHolder {
			TextView text_content;
		}

		class PttViewHolder extends ViewHolder {
			BuPttAnimView ptt_content;
		}

		class ImageViewHolder extends ViewHolder {
			ImageView image_content;
		}
	}

	/**
	 * Implements both constant interfaces so the view-type and message codes can be used
	 * unqualified.
	 */
	class InteractiveAdapter extends BaseAdapter implements IAdapter, IHandler {
		private LayoutInflater inflater;
		PtaActivity mActivity;
		
		private GetSetImageHolder getSetImageHolder;
		private DownloadHolder pttDownloadHolder;
		SubjectInteractiveMaster.InteractiveLogic interactiveLogic ;

		public InteractiveAdapter(PtaActivity activity,
				List<ChatMessage> chatMessages,SubjectInteractiveMaster.InteractiveLogic interactiveLogic) {
			// Takes the activity out of a fresh WeakReference at once, so mActivity is held as an
			// ordinary field from here on.
			this.mActivity = new WeakReference<PtaActivity>(activity).get();
			this.inflater = LayoutInflater.from(activity);
			this.chatMessages = chatMessages;
			// Loads both message images and sender portraits in getView; it is set to round
			// corners and to small mode before any row is bound.
			this.getSetImageHolder = new GetSetImageHolder(
					FileCache.CacheDir.DIR_PIC, true, 5);
			getSetImageHolder.toRoundCorner(10);
			getSetImageHolder.setToSmall(true);
			this.pttDownloadHolder = new DownloadHolder(
					FileCache.CacheDir.DIR_PTT, 4);
			this.interactiveLogic = interactiveLogic;
			// Stops whatever BuPttAnimView arrives in msg.obj, whatever msg.what is. Both the
			// timer's onFinish and a second tap on a playing clip post here.
			playerHandler = new Handler(mActivity.getMainLooper(),
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							((BuPttAnimView) msg.obj).stop();
							mActivity.stopTracker();
							return false;
						}

					});
			// Handles VIEW_RESULT posted by sendMsg; msg.obj is the {animation view, message} pair
			// built there. Message type 2 opens the image browser. Type 1 toggles playback, but
			// only when an animation view was passed.
			handler = new Handler(mActivity.getMainLooper(),
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {

							if (msg.what == VIEW_RESULT) {
								Object[] objects = (Object[]) msg.obj;
								BuPttAnimView buPttAnimView = (BuPttAnimView) objects[0];
								ChatMessage chatMessage = (ChatMessage) objects[1];
								if (chatMessage.getType() == 2) {
									ImageBrowserHolder.browser4WebResid(
											mActivity, chatMessage.getContent());
								} else if (chatMessage.getType() == 1
										&& buPttAnimView != null) {
									if (!buPttAnimView.isPlaying()) {
										// The voice clip is the cached file in DIR_PTT keyed by
										// the message content, the same key getView passes to
										// pttDownloadHolder.download.
										File pttFile = new FileCache()
												.getFile(
														chatMessage
																.getContent(),
														FileCache.CacheDir.DIR_PTT);
										mActivity.startPlay(pttFile);
										// Only one timer exists at a time. Cancelling it and
										// stopping its animation keeps an earlier clip's view from
										// staying animated once a new clip starts.
										if (playTimerCount != null) {
											playTimerCount.cancel();
											playTimerCount.pttAnimView.stop();
										}
										// The constructor starts the new view's animation. For a
										// clip reported as 3 seconds, the timer runs 3*1000+1000 =
										// 4000 ms before posting the stop.
										playTimerCount = new PlayTimerCount(FileSizeHolder
												.getPttTime(pttFile),
												buPttAnimView);
										playTimerCount.start();
									} else {
										// The timer is cancelled only if it belongs to the tapped
										// view; the stop message is posted either way.
										if (playTimerCount != null
												&& playTimerCount.pttAnimView == buPttAnimView) {
											playTimerCount.cancel();
										}
										Message playMessage = new Message();
										playMessage.what = STOP_PALYER;
										playMessage.obj = buPttAnimView;
										playerHandler.sendMessage(playMessage);
									}
								}
							}
							return false;
						}

					});
		}

		/**
		 * Field initializers run before the constructor body, so this empty list is replaced by
		 * the caller's list in the constructor.
		 */
		private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

		public List<ChatMessage> getChatMessages() {
			return chatMessages;
		}

		/**
		 * Side comes from comparing the activity's cuid with the sender id, and message type 0/1/2
		 * picks text, voice or image. Example: a type 1 message from someone else gives
		 * PTT_ITEM_LEFT (1). Any other type value returns -1.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = -1;
			ChatMessage chatMessage = chatMessages.get(position);
			if (mActivity.cuid.equals(chatMessage.getSenderId())) {
				if (chatMessage.getType() == 0) {
					type = TEXT_ITEM_RIGHT;
				} else if (chatMessage.getType() == 1) {
					type = PTT_ITEM_RIGHT;
				} else if (chatMessage.getType() == 2) {
					type = IMAGE_ITEM_RIGHT;
				}
			} else {
				if (chatMessage.getType() == 0) {
					type = TEXT_ITEM_LEFT;
				} else if (chatMessage.getType() == 1) {
					type = PTT_ITEM_LEFT;
				} else if (chatMessage.getType() == 2) {
					type = IMAGE_ITEM_LEFT;
				}
			}
			return type;
		}

		/**
		 * Refills the list the adapter already holds, which is the one handed to the constructor,
		 * so getChatMessages returns the updated contents. It then redraws the rows.
		 */
		public void refresh(List<ChatMessage> chatMessages) {
			this.chatMessages.clear();
			this.chatMessages.addAll(chatMessages);
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_TYPE_VIEW_COUNT;
		}

		@Override
		public int getCount() {
			return chatMessages.size();
		}

		@Override
		public ChatMessage getItem(int position) {
			return chatMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id refers to a different message after refresh changes
			// the list.
			return position;
		}

		/**
		 * Sets how long a voice animation runs. onTick is empty; only onFinish acts, posting
		 * STOP_PALYER for the view this timer owns.
		 */
		class PlayTimerCount extends CountDownTimer {
			private BuPttAnimView pttAnimView;

			public PlayTimerCount(int second, BuPttAnimView pttAnimView) {
				super(second * 1000 + 1000, 1000);
				this.pttAnimView = pttAnimView;
				this.pttAnimView.start();
			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				msg.what = STOP_PALYER;
				msg.obj = pttAnimView;
				playerHandler.sendMessage(msg);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}

		}

		/**
		 * One holder per view type, overwritten on each getView call. Each one is only meaningful
		 * for the row currently being bound.
		 */
		private TextViewHolder leftTextViewHolder;
		private PttViewHolder leftPttViewHolder;
		private ImageViewHolder leftImageViewHolder;

		private TextViewHolder rightTextViewHolder;
		private PttViewHolder rightPttViewHolder;
		private ImageViewHolder rightImageViewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessage chatMessage = chatMessages.get(position);
			int type = getItemViewType(position);
			// A new row inflates the left or right shell and finds its feed_comments_contents
			// container. It then inflates the type-specific content layout, adds it to the
			// container, and stores the holder as the view's tag.
			if (null == convertView) {
				switch (type) {
				case TEXT_ITEM_LEFT: {
					convertView = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_left,
							null);
					LinearLayout left_ll_txts = (LinearLayout) convertView
							.findViewById(R.id.feed_comments_contents);
					leftTextViewHolder = new TextViewHolder();
					initCommonView(leftTextViewHolder, convertView);
					View left_text_item_view = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_txt,
							null);
					leftTextViewHolder.text_content = (TextView) left_text_item_view
							.findViewById(R.id.fm_comment_content);
					left_ll_txts.addView(left_text_item_view);
					convertView.setTag(leftTextViewHolder);
				}
					break;

				case PTT_ITEM_LEFT: {
					convertView = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_left,
							null);
					LinearLayout left_ll_ptts = (LinearLayout) convertView
							.findViewById(R.id.feed_comments_contents);
					leftPttViewHolder = new PttViewHolder();
					initCommonView(leftPttViewHolder, convertView);
					View left_ptt_item_view = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_ptt_left,
							null);
					leftPttViewHolder.ptt_content = (BuPttAnimView) left_ptt_item_view
							.findViewById(R.id.push_msg_image_ptt);
					left_ll_ptts.addView(left_ptt_item_view);
					convertView.setTag(leftPttViewHolder);
				}
					break;

				case IMAGE_ITEM_LEFT: {
					convertView = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_left,
							null);
					LinearLayout left_ll_imgs = (LinearLayout) convertView
							.findViewById(R.id.feed_comments_contents);
					leftImageViewHolder = new ImageViewHolder();
					initCommonView(leftImageViewHolder, convertView);
					View left_image_item_view = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_img,
							null);
					leftImageViewHolder.image_content = (ImageView) left_image_item_view
							.findViewById(R.id.fm_comment_content);
					left_ll_imgs.addView(left_image_item_view);
					convertView.setTag(leftImageViewHolder);
				}
					break;

				case TEXT_ITEM_RIGHT: {
					convertView = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_right,
							null);
					LinearLayout right_ll_txts = (LinearLayout) convertView
							.findViewById(R.id.feed_comments_contents);
					rightTextViewHolder = new TextViewHolder();
					initCommonView(rightTextViewHolder, convertView);
					View right_text_item_view = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_txt,
							null);
					rightTextViewHolder.text_content = (TextView) right_text_item_view
							.findViewById(R.id.fm_comment_content);
					right_ll_txts.addView(right_text_item_view);
					convertView.setTag(rightTextViewHolder);
				}
					break;

				case PTT_ITEM_RIGHT: {
					convertView = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_right,
							null);
					LinearLayout right_ll_ptts = (LinearLayout) convertView
							.findViewById(R.id.feed_comments_contents);
					rightPttViewHolder = new PttViewHolder();
					initCommonView(rightPttViewHolder, convertView);
					View right_ptt_item_view = inflater
							.inflate(
									R.layout.fm_subject_interactive_list_item_ptt_right,
									null);
					rightPttViewHolder.ptt_content = (BuPttAnimView) right_ptt_item_view
							.findViewById(R.id.push_msg_image_ptt);

					right_ll_ptts.addView(right_ptt_item_view);
					convertView.setTag(rightPttViewHolder);
				}
					break;

				case IMAGE_ITEM_RIGHT: {
					convertView = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_right,
							null);
					LinearLayout right_ll_imgs = (LinearLayout) convertView
							.findViewById(R.id.feed_comments_contents);
					rightImageViewHolder = new ImageViewHolder();
					initCommonView(rightImageViewHolder, convertView);
					View right_image_item_view = inflater.inflate(
							R.layout.fm_subject_interactive_list_item_img,
							null);
					rightImageViewHolder.image_content = (ImageView) right_image_item_view
							.findViewById(R.id.fm_comment_content);

					right_ll_imgs.addView(right_image_item_view);
					convertView.setTag(rightImageViewHolder);
				}
					break;
				}
			} else {
				switch (type) {// 复用convertView
				// ListView hands back only a view of the same item type, so the tag holds the
				// matching holder subclass.
				case TEXT_ITEM_LEFT:
					leftTextViewHolder = (TextViewHolder) convertView.getTag();
					break;
				case PTT_ITEM_LEFT:
					leftPttViewHolder = (PttViewHolder) convertView.getTag();
					break;
				case IMAGE_ITEM_LEFT:
					leftImageViewHolder = (ImageViewHolder) convertView
							.getTag();
					break;
				case TEXT_ITEM_RIGHT:
					rightTextViewHolder = (TextViewHolder) convertView.getTag();
					break;
				case PTT_ITEM_RIGHT:
					rightPttViewHolder = (PttViewHolder) convertView.getTag();
					break;
				case IMAGE_ITEM_RIGHT:
					rightImageViewHolder = (ImageViewHolder) convertView
							.getTag();
					break;
				}
			}
			switch (type) {// 渲染数据与事件
			case TEXT_ITEM_LEFT:
				leftTextViewHolder.text_content
						.setText(EmojiConversionHolder.getInstace()
								.getExpressionString(mActivity,
										chatMessage.getContent()));
				initCommonDataAndEvent(convertView, position,
						leftTextViewHolder, chatMessage);
				break;
			case PTT_ITEM_LEFT:
				// Starts fetching the voice file when the row is bound, so the file at the content
				// key is there for the playback handler.
				pttDownloadHolder.download(chatMessage.getContent());
				initCommonDataAndEvent(convertView, position, leftPttViewHolder,chatMessage);
				// The whole row and the animation view both send VIEW_RESULT with the same
				// animation view, so a tap on either toggles the same clip.
				onItemClick(convertView, leftPttViewHolder.ptt_content, chatMessage);
				onItemClick(leftPttViewHolder.ptt_content, leftPttViewHolder.ptt_content, chatMessage);
				break;
			case IMAGE_ITEM_LEFT:
				// The placeholder goes in before the load begins, so a recycled row doesn't show
				// the previous message's image while this one loads.
				leftImageViewHolder.image_content
						.setImageResource(R.drawable.ic_default_pic);
				getSetImageHolder.displayImage(chatMessage.getContent(),
						leftImageViewHolder.image_content);
				initCommonDataAndEvent(convertView, position,
						leftImageViewHolder,chatMessage);
				// Image rows pass no animation view; the handler branches on message type 2 and
				// opens the browser on the content.
				onItemClick(convertView,null,chatMessage);
				onItemClick(leftImageViewHolder.image_content,null,chatMessage);
				break;
				
			case TEXT_ITEM_RIGHT:
				rightTextViewHolder.text_content
						.setText(EmojiConversionHolder.getInstace()
								.getExpressionString(mActivity,
										chatMessage.getContent()));
				initCommonDataAndEvent(convertView, position,
						rightTextViewHolder,chatMessage);
				// Only rows on the right side bind a click on the resend button.
				resendMessage(rightTextViewHolder.re_send_btn,chatMessage);
				break;
				
			case PTT_ITEM_RIGHT:
				pttDownloadHolder.download(chatMessage.getContent());
				
				initCommonDataAndEvent(convertView, position, rightPttViewHolder,chatMessage);
				onItemClick(convertView, rightPttViewHolder.ptt_content, chatMessage);
				onItemClick(rightPttViewHolder.ptt_content, rightPttViewHolder.ptt_content, chatMessage);
				resendMessage(rightPttViewHolder.re_send_btn, chatMessage);
				
				
				
				break;
			case IMAGE_ITEM_RIGHT:
				rightImageViewHolder.image_content
						.setImageResource(R.drawable.ic_default_pic);
				getSetImageHolder.displayImage(chatMessage.getContent(),
						rightImageViewHolder.image_content);
				initCommonDataAndEvent(convertView, position,
						rightImageViewHolder,chatMessage);
				onItemClick(convertView,null,chatMessage);
				onItemClick(rightImageViewHolder.image_content,null,chatMessage);
				resendMessage(rightImageViewHolder.re_send_btn,chatMessage);
				break;
			}
			return convertView;
		}

		private Handler  handler ;
		Handler playerHandler;
		private PlayTimerCount playTimerCount;
		/**
		 * Packs the view and message into an Object[] in the order the handler unpacks them (index
		 * 0 view, index 1 message) and posts it on the main looper.
		 */
		final void sendMsg(int what,BuPttAnimView buPttAnimView,ChatMessage chatMessage ){
			Message msg = new Message();
			msg.what = what;
			Object[] objects ={buPttAnimView,chatMessage};
			msg.obj = objects;
			handler.sendMessage(msg);
		}

		private void onItemClick(View convertView,final BuPttAnimView buPttAnimView,final ChatMessage chatMessage) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMsg(VIEW_RESULT,buPttAnimView,chatMessage);
				}
			});
		}

		/**
		 * A resend submits a new send of the message's type and content through InteractiveLogic;
		 * the message id is not passed.
		 */
		private void resendMessage(View viwe,final ChatMessage chatMessage) {
			viwe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					interactiveLogic.sendChatMessage(chatMessage.getType(), chatMessage.getContent());
				}
			});
		}

		/**
		 * The four ids are found in the left and right shell layouts alike, so the same lookup
		 * works for both sides.
		 */
		private void initCommonView(ViewHolder viewHolder, View convertView) {
			viewHolder.fm_author_photo = (ImageView) convertView
					.findViewById(R.id.fm_author_photo);
			viewHolder.fm_sender_name = (TextView) convertView
					.findViewById(R.id.fm_sender_name);
			viewHolder.fm_comment_time = (TextView) convertView
					.findViewById(R.id.fm_comment_time);
			viewHolder.re_send_btn = (ImageButton)convertView
					.findViewById(R.id.re_send_btn);
		}

		@SuppressLint("HandlerLeak")
		private void initCommonDataAndEvent(View convertView,
				int position, ViewHolder commonViewHolder,
				final ChatMessage chatMessage) {
			
			// The first row always shows its time. Any later row shows it only when the gap to the
			// previous message exceeds FIVE_MINUTES. Example: previous at t=1,000,000 and current
			// at t=1,400,000 gives a gap of 400,000 > 300,000, so the label is visible.
			if (position == 0) {
				commonViewHolder.fm_comment_time.setVisibility(View.VISIBLE);
				commonViewHolder.fm_comment_time.setText(DateUtils
						.getRelativeTimeSpanString(PtaApplication
								.getMistiming() + chatMessage.getT()));
			} else if (chatMessage.getT()
					- chatMessages.get(position - 1).getT() > IAdapter.FIVE_MINUTES) {
				commonViewHolder.fm_comment_time.setVisibility(View.VISIBLE);
				commonViewHolder.fm_comment_time.setText(DateUtils
						.getRelativeTimeSpanString(PtaApplication
								.getMistiming() + chatMessage.getT()));
			} else {
				commonViewHolder.fm_comment_time.setVisibility(View.GONE);
			}
			
			// The default icon is set on every bind before the failure check, so a recycled view
			// never keeps an error icon from another message.
			commonViewHolder.re_send_btn.setImageResource(R.drawable.ic_translate1x1);
			if(interactiveLogic.isSendFailed(chatMessage.getMessageId())){
				commonViewHolder.re_send_btn.setImageResource(R.drawable.ic_chat_error);
			}
			
			// This runs after the visibility choice above, so the label carries this formatted
			// date whenever it is shown.
			commonViewHolder.fm_comment_time.setText(Timer
					.getSDFyyyy_MM_ddHHmm().format(chatMessage.getT()));
			commonViewHolder.fm_sender_name.setText(chatMessage.getSender()
					.getName());
			// The default portrait is set before loading, for the same recycling reason as the
			// message images.
			commonViewHolder.fm_author_photo
					.setImageResource(R.drawable.ic_default_photo);
			getSetImageHolder.displayImage(chatMessage.getSender()
					.getPortrait(), commonViewHolder.fm_author_photo);
					
			// A tap on the avatar hands the whole message to InteractiveLogic.browserUseInfo.
			commonViewHolder.fm_author_photo
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							interactiveLogic.browserUseInfo(chatMessage);
						}
					});
		}
	}
}
