/*
 * Backs a private chat ListView: it holds the message list, sorts each message into one of six row
 * layouts by sender and type, and binds text, voice clips and images into recycled rows. On first
 * use getView inflates a row and tags it with a holder; on reuse it reads the holder back, then
 * initCommonDataAndEvent and the per-type binding run. A tap on a voice row is posted to a
 * main-looper handler, which starts playback and a countdown. When the countdown ends it posts to
 * a second handler, which stops the animation. Image and avatar taps go out through the
 * OutController the caller supplies.
 */
package com.drarazo.jglh.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.chat.emoji.EmojiConversionHolder;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.DownloadHolder;
import com.drarazo.jglh.misc.FileCache;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.calrelor.pta.lib.misc.Timer;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.BuPttAnimView;
import com.drarazo.jglh.widget.TextViewTypo;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.misc.FileSizeHolder;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatPrivateListAdapter extends BaseAdapter implements
		ChatListViewHolder {

	public static String TAG = ChatPrivateListAdapter.class.getSimpleName();

	/**
	 * The message code for a tap on a voice row; its obj is an Object[] holding the animation view
	 * and then the message.
	 */
	static final int VIEW_RESULT = 0x93;
	static final int DELETE_ITME_OP = 0x98ABC;

	/**
	 * Used as the message code for stop requests, but playerHandler stops the view in obj whatever
	 * the code is.
	 */
	static final int STOP_PALYER = 0x77890;

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The holder of the row being bound in the current getView call, read as the base type for the
	 * shared header fields.
	 */
	private ViewHolder mViewHolder;

	/**
	 * Fetches voice clips into the PTT cache directory, keyed by message content, so a later tap
	 * can find the file through FileCache.
	 */
	private DownloadHolder pttDownloadHolder;

	/**
	 * These per-type holders are overwritten on every getView call, so each one only points at the
	 * row currently being bound.
	 */
	private TextViewHolder leftTextViewHolder;
	private PttViewHolder leftPttViewHolder;
	private ImageViewHolder leftImageViewHolder;

	private TextViewHolder rightTextViewHolder;
	private PttViewHolder rightPttViewHolder;
	private ImageViewHolder rightImageViewHolder;

	/**
	 * Receives avatar and image taps, which this adapter does not handle itself.
	 */
	OutController controller;

	/**
	 * handler runs voice taps, and playerHandler only stops animations; both use the main looper,
	 * so views are touched on the UI thread.
	 */
	private Handler handler;
	private Handler playerHandler;

	public ChatPrivateListAdapter(Context context, OutController controller) {	
		mContext = context;
		this.controller = controller;
		inflater = LayoutInflater.from(mContext);

		pttDownloadHolder = new DownloadHolder(FileCache.CacheDir.DIR_PTT,
				4);

		// Stops whatever BuPttAnimView arrives in obj and ignores the message code.
		playerHandler = new Handler(mContext.getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message message) {
						((BuPttAnimView) message.obj).stop();				
						return false;
					}
				});

		handler = new Handler(mContext.getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message message) {
						// VIEW_RESULT is the only code handled; any other code falls through and
						// does nothing.
						switch (message.what) {
						case VIEW_RESULT:
							Object[] objects = (Object[]) message.obj;
							final BuPttAnimView buPttAnimView = (BuPttAnimView) objects[0];
							final ChatMessage chatMessage = (ChatMessage) objects[1];
							try {
								// 单击操作
								if (chatMessage.getType() == 1) {
									if (buPttAnimView != null) {
										// A tap toggles playback: an idle animation starts the
										// clip, and a running one stops it.
										if (!buPttAnimView.isPlaying()) { // 播放语音
											// The clip is looked up by the message content in the
											// PTT cache directory, the same key that
											// pttDownloadHolder.download received in getView.
											File pttFile = new FileCache()
													.getFile(mContext,
															chatMessage
																	.getContent(),
															FileCache.CacheDir.DIR_PTT);

											DebugHelper.d(TAG, "play file: " + pttFile.getAbsolutePath());
											// The speech string is whole seconds; a null or
											// non-numeric value falls back to the clip's length
											// from its size.
											int second;
											try {
												second = Integer.parseInt(chatMessage.getSpeech());
											} catch (NumberFormatException e) {
												second = FileSizeHolder.getPttTime(pttFile);
											}
											CompAudioPlayer.getInstance().play(
													pttFile);
											// The countdown runs for second*1000 ms and does not
											// watch the audio, so a speech value of "7" stops the
											// animation after 7 seconds.
											new PlayTimerCount(second,
													buPttAnimView).start();
										} else { // 停止播放语音
											// Stopping goes through playerHandler, the same path
											// the countdown's onFinish takes.
											Message playMessage = new Message();
											CompAudioPlayer.getInstance()
													.stop();
											playMessage.what = STOP_PALYER;
											playMessage.obj = buPttAnimView;
											playerHandler
													.sendMessage(playMessage);
										}
									}
								}
							} catch (Exception e) {
							}
							break;
						}// end switch
						return false;
					}
				});

	}

	public void clear() {
		chatMessages.clear();
		ChatPrivateListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * If boo is true the records are appended; otherwise they replace the list. A null or empty
	 * records leaves both the list and the view unchanged, so use clear() to empty it.
	 */
	public void setList(List<ChatMessage> records, boolean boo) {
		if (records != null && records.size() > 0) {
			if (boo) {
				chatMessages.addAll(records);
				ChatPrivateListAdapter.this.notifyDataSetChanged();
			} else {
				chatMessages.clear();
				chatMessages.addAll(records);				
				ChatPrivateListAdapter.this.notifyDataSetChanged();
			}
		}
	}
	
	public List<ChatMessage> getChatMessages() {
		return chatMessages;
	}

	/**
	 * The single list behind getCount, getItem and getView; every mutator here calls
	 * notifyDataSetChanged afterwards.
	 */
	private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

	public void append(ChatMessage chat) {
		chatMessages.add(chat);
		ChatPrivateListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * reChat is an index into the list; ArrayList throws IndexOutOfBoundsException if it is out of
	 * range.
	 */
	public void remove(int reChat) {
		chatMessages.remove(reChat);
		ChatPrivateListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Only redraws all rows from the current list.
	 */
	public void refush(ChatMessage chat) {
		ChatPrivateListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Starts at -1, which is kept for any message type other than 0, 1 or 2.
		int type = -1;
		ChatMessage chatMessage = chatMessages.get(position);
		// A message is placed on the right only if it has a sender whose uid UserTypeHolder
		// reports as mine; a null sender goes left. For example, type 1 from me gives
		// PTT_ITEM_RIGHT (4).
		if (chatMessage.getSender() != null
				&& UserTypeHolder.isMyMessage(chatMessage.getSender()
						.getUid())) { // 与我相关信息会话
			if (chatMessage.getType() == 0) { // 文本信息
				type = ChatListViewHolder.TEXT_ITEM_RIGHT;
			} else if (chatMessage.getType() == 1) { // 语音信息
				type = ChatListViewHolder.PTT_ITEM_RIGHT;
			} else if (chatMessage.getType() == 2) { // 图片信息
				type = ChatListViewHolder.IMAGE_ITEM_RIGHT;
			}
		} else { // 加载出去的信息
			if (chatMessage.getType() == 0) {
				type = ChatListViewHolder.TEXT_ITEM_LEFT;
			} else if (chatMessage.getType() == 1) {
				type = ChatListViewHolder.PTT_ITEM_LEFT;
			} else if (chatMessage.getType() == 2) {
				type = ChatListViewHolder.IMAGE_ITEM_LEFT;
			}
		}
		return type;
	}

	/**
	 * Copies the elements into this adapter's own list, so later changes to the caller's list are
	 * not shown until the next refresh.
	 */
	public void refresh(List<ChatMessage> chatMessages) {
		this.chatMessages.clear();
		this.chatMessages.addAll(chatMessages);
		ChatPrivateListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Must be greater than every code getItemViewType returns; 7 covers codes 0 to 6.
		return 7;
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
		// The position doubles as the id, so ids shift whenever messages are inserted or removed
		// ahead of a row.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = chatMessages.get(position);

		int type = getItemViewType(position);

		// For a new row, the left or right shell is inflated and its shared header views are
		// looked up. The type's body layout is then added into the shell's feed_comments_contents
		// container, and the holder is stored as the tag so reuse skips all lookups.
		if (convertView == null) {
			switch (type) {
			case ChatListViewHolder.TEXT_ITEM_LEFT:
				// Inflated with a null parent, which is the lint warning the annotation on getView
				// suppresses.
				convertView = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_left, null);

				LinearLayout left_ll_txts = (LinearLayout) convertView
						.findViewById(R.id.feed_comments_contents);

				leftTextViewHolder = new TextViewHolder();
				initCommonView(leftTextViewHolder, convertView);

				// Text and image bodies use the same layout on both sides; only the voice bodies
				// have left and right versions.
				View left_text_item_view = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_txt, null);
				leftTextViewHolder.text_content = (TextViewTypo) left_text_item_view
						.findViewById(R.id.fm_comment_content);

				left_ll_txts.addView(left_text_item_view);
				convertView.setTag(leftTextViewHolder);
				break;
			case ChatListViewHolder.IMAGE_ITEM_LEFT:
				convertView = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_left, null);
				LinearLayout left_ll_imgs = (LinearLayout) convertView
						.findViewById(R.id.feed_comments_contents);

				leftImageViewHolder = new ImageViewHolder();
				initCommonView(leftImageViewHolder, convertView);

				View left_image_item_view = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_img, null);
				leftImageViewHolder.image_content = (ImageView) left_image_item_view
						.findViewById(R.id.fm_comment_content);

				left_ll_imgs.addView(left_image_item_view);
				convertView.setTag(leftImageViewHolder);
				break;
			case ChatListViewHolder.PTT_ITEM_LEFT:
				convertView = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_left, null);

				LinearLayout left_ll_ptts = (LinearLayout) convertView
						.findViewById(R.id.feed_comments_contents);

				leftPttViewHolder = new PttViewHolder();
				initCommonView(leftPttViewHolder, convertView);

				View left_ptt_item_view = inflater
						.inflate(
								R.layout.fm_subject_interactive_list_item_ptt_left,
								null);
				leftPttViewHolder.ptt_content = (BuPttAnimView) left_ptt_item_view
						.findViewById(R.id.push_msg_image_ptt);
				leftPttViewHolder.ptt_long = (TextView) left_ptt_item_view
						.findViewById(R.id.voiceTimeLong);
				left_ll_ptts.addView(left_ptt_item_view);
				convertView.setTag(leftPttViewHolder);
				break;

			case ChatListViewHolder.TEXT_ITEM_RIGHT:
				convertView = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_right, null);
				LinearLayout right_ll_txts = (LinearLayout) convertView
						.findViewById(R.id.feed_comments_contents);

				rightTextViewHolder = new TextViewHolder();
				initCommonView(rightTextViewHolder, convertView);

				View right_text_item_view = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_txt, null);
				rightTextViewHolder.text_content = (TextViewTypo) right_text_item_view
						.findViewById(R.id.fm_comment_content);

				right_ll_txts.addView(right_text_item_view);
				convertView.setTag(rightTextViewHolder);
				break;
			case ChatListViewHolder.PTT_ITEM_RIGHT:

				convertView = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_right, null);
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
				rightPttViewHolder.ptt_long = (TextView) right_ptt_item_view
						.findViewById(R.id.voiceTimeLong);
				right_ll_ptts.addView(right_ptt_item_view);
				convertView.setTag(rightPttViewHolder);
				break;
			case ChatListViewHolder.IMAGE_ITEM_RIGHT:

				convertView = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_right, null);
				LinearLayout right_ll_imgs = (LinearLayout) convertView
						.findViewById(R.id.feed_comments_contents);

				rightImageViewHolder = new ImageViewHolder();
				initCommonView(rightImageViewHolder, convertView);

				View right_image_item_view = inflater.inflate(
						R.layout.fm_subject_interactive_list_item_img, null);
				rightImageViewHolder.image_content = (ImageView) right_image_item_view
						.findViewById(R.id.fm_comment_content);
				right_ll_imgs.addView(right_image_item_view);
				convertView.setTag(rightImageViewHolder);
				break;

			}
			// Read back as the base type so initCommonDataAndEvent can fill the header whatever
			// the row type.
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			// ListView only hands back a convertView of the same view type, so the tag can be cast
			// to the matching holder class.
			switch (type) {
			case ChatListViewHolder.TEXT_ITEM_LEFT:
				leftTextViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case ChatListViewHolder.PTT_ITEM_LEFT:
				leftPttViewHolder = (PttViewHolder) convertView.getTag();
				break;
			case ChatListViewHolder.IMAGE_ITEM_LEFT:
				leftImageViewHolder = (ImageViewHolder) convertView.getTag();
				break;
			case ChatListViewHolder.TEXT_ITEM_RIGHT:
				rightTextViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case ChatListViewHolder.PTT_ITEM_RIGHT:
				rightPttViewHolder = (PttViewHolder) convertView.getTag();
				break;
			case ChatListViewHolder.IMAGE_ITEM_RIGHT:
				rightImageViewHolder = (ImageViewHolder) convertView.getTag();
				break;

			}
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// The shared header (time, name, avatar, resend state) is filled before the type-specific
		// body.
		initCommonDataAndEvent(convertView, position, mViewHolder, chatMessage);

		switch (type) {
		case ChatListViewHolder.TEXT_ITEM_LEFT:
			leftTextViewHolder.text_content.setText(EmojiConversionHolder
					.getInstace().getExpressionString(mContext,
							chatMessage.getContent()));
			
			// A long press copies the raw message content rather than the emoji-rendered text.
			leftTextViewHolder.text_content.setOnLongClickListener(new View.OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View v) {			
					   StringUtils.copyTextToClipBoard(mContext, chatMessage.getContent());
					ToastHolder.showSuccessToast("文本已复制到剪切板");
					return true;
				}
			});
			
			break;
		case ChatListViewHolder.PTT_ITEM_LEFT:
			// A download is requested on every bind, including when an already-shown row is
			// redrawn.
			pttDownloadHolder.download(convertView.getContext(),
					chatMessage.getContent());
			// The label shows, for example, 12'' for a speech value of "12". A null, empty or "0"
			// value clears it, so a reused row does not keep the previous clip's duration.
			if (chatMessage.getSpeech() != null
					&& chatMessage.getSpeech().length() > 0
					&& !"0".equals(chatMessage.getSpeech())) {
				leftPttViewHolder.ptt_long.setText(chatMessage.getSpeech()
						+ "''");
			} else {
				leftPttViewHolder.ptt_long.setText("");
			}
			// The animation view serves both as the click target and as the view that plays the
			// animation.
			onItemClick4Ptt(leftPttViewHolder.ptt_content,
					leftPttViewHolder.ptt_content,chatMessage);
			break;
		case ChatListViewHolder.IMAGE_ITEM_LEFT:
			imageItemLoader(chatMessage.getContent(), leftImageViewHolder.image_content);
			break;
		case ChatListViewHolder.TEXT_ITEM_RIGHT:
			rightTextViewHolder.text_content.setText(EmojiConversionHolder
					.getInstace().getExpressionString(mContext,
							chatMessage.getContent()));
			// Only right-side rows, which hold my own messages, get the resend button wired.
			resendMessage(rightTextViewHolder.re_send_btn, chatMessage);
			break;
		case ChatListViewHolder.PTT_ITEM_RIGHT:
			pttDownloadHolder.download(convertView.getContext(),
					chatMessage.getContent());
			if (chatMessage.getSpeech() != null
					&& chatMessage.getSpeech().length() > 0
					&& !"0".equals(chatMessage.getSpeech())) {
				rightPttViewHolder.ptt_long.setText(chatMessage.getSpeech()
						+ "''");
			} else {
				rightPttViewHolder.ptt_long.setText("");
			}
			onItemClick4Ptt(rightPttViewHolder.ptt_content,
					rightPttViewHolder.ptt_content,chatMessage);
			resendMessage(rightPttViewHolder.re_send_btn, chatMessage);
			break;
		case ChatListViewHolder.IMAGE_ITEM_RIGHT:
			imageItemLoader(chatMessage.getContent(), rightImageViewHolder.image_content);
			resendMessage(rightImageViewHolder.re_send_btn, chatMessage);			
			break;
		}

		return convertView;
	}

	private void imageItemLoader(final String fid,final ImageView imageView) {
		final String absPath = FileHolder.getDirPic(imageView.getContext())
				+ File.separator + fid;
		
		if (FileHolder.isExists(new File(absPath))) {
			final String fileUrl = "file://" + absPath;
			imageView.setImageURI(Uri.parse(fileUrl));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.browserImage(fileUrl);
				}
			});			
		} else {			
			new ImageLoaderHolder.FidImageLoaderHolder(fid, imageView).displayImage();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.browserImage(UrlHolder.getResoucresUrlMID(fid));
				}
			});			
		}
		
		
	}

	private void resendMessage(View viwe, final ChatMessage chatMessage) {
		viwe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The tap is not handled here but posted to handler, so playback starts on a later pass of the
	 * main loop.
	 */
	private void onItemClick4Ptt(View convertView,
			final BuPttAnimView buPttAnimView, final ChatMessage chatMessage) {

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(VIEW_RESULT, buPttAnimView, chatMessage);
			}
		});

	}

	/**
	 * Packs the view at index 0 and the message at index 1, the order the VIEW_RESULT case reads
	 * them back.
	 */
	private void sendMsg(int what, BuPttAnimView buPttAnimView,
			ChatMessage chatMessage) {
		Message msg = new Message();
		msg.what = what;
		Object[] objects = { buPttAnimView, chatMessage };
		msg.obj = objects;
		handler.sendMessage(msg);
	}

	/**
	 * 语音时长
	 * 
	 */
	private class PlayTimerCount extends CountDownTimer {

		/**
		 * The animation this countdown stops when it finishes.
		 */
		private BuPttAnimView pttAnimView;

		/**
		 * 传进来的是秒(second)
		 * 
		 * @param second
		 *            播放动画的总时长。秒
		 * @param pttAnimView
		 *            播放的语音动画
		 */
		public PlayTimerCount(int second, BuPttAnimView pttAnimView) {
			// Counts down second*1000 ms in one-second ticks, so 5 gives 5000 ms. The animation
			// starts here in the constructor, before start() is called on the timer.
			super(second * 1000, 1000);
			this.pttAnimView = pttAnimView;
			this.pttAnimView.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		/**
		 * Stops the animation through playerHandler rather than directly.
		 */
		@Override
		public void onFinish() {
			Message msg = new Message();
			msg.what = STOP_PALYER;
			msg.obj = pttAnimView;
			playerHandler.sendMessage(msg);
		}
	}

	public interface OutController {
		void browserUseInfo(ChatMessage chatMessage);

		void browserImage(String fileUrl);
	}

	/**
	 * Looks up the header views that the left and right shells share; initCommonDataAndEvent
	 * checks pbar for null before using it.
	 */
	private void initCommonView(ViewHolder viewHolder, View convertView) {
		viewHolder.fm_author_photo = (ImageView) convertView
				.findViewById(R.id.fm_author_photo);
		viewHolder.fm_sender_name = (TextView) convertView
				.findViewById(R.id.fm_sender_name);
		viewHolder.fm_comment_time = (TextView) convertView
				.findViewById(R.id.fm_comment_time);

		viewHolder.re_send_btn = (ImageButton) convertView
				.findViewById(R.id.re_send_btn);
		viewHolder.pbar = (ProgressBar) convertView
				.findViewById(R.id.send_wait_pb);
	}

	@SuppressLint("HandlerLeak")
	private void initCommonDataAndEvent(View convertView, int position,
			ViewHolder commonViewHolder, final ChatMessage chatMessage) {

		// The first row always shows a time. A later row shows one only if it comes more than
		// FIVE_MINUTES after the previous message. For example, times 0 and 400,000 differ by more
		// than 300,000, so the second row shows its time.
		if (position == 0) {
			commonViewHolder.fm_comment_time.setVisibility(View.VISIBLE);

			commonViewHolder.fm_comment_time.setText(DateUtils
					.getRelativeTimeSpanString(0 + chatMessage.getT()));

		} else {
			int loc = position - 1;
			// This range check always passes when position is between 1 and size-1.
			if (loc >= 0 && loc < chatMessages.size()){
				if (chatMessage.getT() - chatMessages.get(loc).getT() > FIVE_MINUTES) {
					commonViewHolder.fm_comment_time.setVisibility(View.VISIBLE);
					commonViewHolder.fm_comment_time.setText(DateUtils
							.getRelativeTimeSpanString(0 + chatMessage.getT()));
				} else {
					commonViewHolder.fm_comment_time.setVisibility(View.GONE);
				}
			}			
		}

		// The resend icon and progress bar are reset on every bind, so a reused row does not carry
		// over the previous message's send state.
		commonViewHolder.re_send_btn.setImageResource(R.drawable.ic_translate1x1);
		if (commonViewHolder.pbar != null) {
			commonViewHolder.pbar.setVisibility(View.GONE);
		}

		// Overwrites the relative time set above with an absolute formatted time; the visibility
		// chosen above stays as it is.
		commonViewHolder.fm_comment_time.setText(Timer.getSDFyyyy_MM_ddHHmm()
				.format(chatMessage.getT()));

		// A null sender, or a null or blank name, falls back to the user_temp string.
		if (chatMessage.getSender() == null) {
			commonViewHolder.fm_sender_name.setText(R.string.user_temp);
		} else {
			if (chatMessage.getSender().getName() != null
					&& chatMessage.getSender().getName().trim().length() > 0) {
				commonViewHolder.fm_sender_name.setText(chatMessage.getSender()
						.getName());
			} else {
				commonViewHolder.fm_sender_name.setText(R.string.user_temp);
			}
		}

		// The default avatar is set first, so a reused row does not show the previous sender's
		// photo while the new one loads.
		commonViewHolder.fm_author_photo
				.setImageResource(R.drawable.round_persion_default);

		// Only rows with a sender get an avatar or an avatar click handler.
		if (chatMessage.getSender() != null) {
			if(UserTypeHolder.isDJPublic(chatMessage.getSender())) {
				commonViewHolder.fm_author_photo
				.setImageResource(R.drawable.ic_photo_dj);
			} else {
				ImageLoaderHolder.displayImage4RoundHead(chatMessage.getSender().getPortrait(), 
						commonViewHolder.fm_author_photo);
			}
			commonViewHolder.fm_author_photo
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							controller.browserUseInfo(chatMessage);
						}
					});
		}
	}

}
