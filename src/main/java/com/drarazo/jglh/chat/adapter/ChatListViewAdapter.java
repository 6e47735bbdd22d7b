/*
 * Binds a list of chat messages to rows in an Android list, one row layout per view type. Each
 * message's view type depends on its type code and whether the current user sent it. getView
 * inflates or reuses a row, fills the sender, time, send-status and avatar parts through
 * initCommonDataAndEvent, then fills the body as text, voice clip or image. Voice clicks go
 * through handler: it pauses background audio, plays the cached clip and starts a PlayTimerCount.
 * When that timer ends, or the clip is clicked again, playerHandler stops the animation and
 * resumes audio. Send state, resend, profile and image browsing are delegated to the
 * ChatControlActivity passed in.
 */
package com.drarazo.jglh.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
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

import com.drarazo.jglh.chat.ChatControlActivity;
import com.drarazo.jglh.chat.emoji.EmojiConversionHolder;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatListViewAdapter extends BaseAdapter implements ChatListViewHolder {

	public static String TAG = ChatListViewAdapter.class.getSimpleName();

	/**
	 * Backing list owned by the adapter; refresh copies into it rather than keeping the caller's
	 * list, so later changes to the caller's list are not seen here.
	 */
	private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private Context mContext;
	private ChatControlActivity chatControl = null;

	/**
	 * Holder of the row last bound in getView, used for the parts every row type shares.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Each typed holder field is overwritten on every getView call for its type and only read
	 * within that same call, so it always refers to the row currently being bound.
	 */
	private ImageViewHolder leftImageViewHolder;
	private ImageViewHolder rightImageViewHolder;
	private TextViewHolder leftTextViewHolder;
	private TextViewHolder prizeleftTextViewHolder;
	private TextViewHolder rightTextViewHolder;
	private PttViewHolder leftPttViewHolder;
	private PttViewHolder rightPttViewHolder;
	private LayoutInflater inflater;

	/**
	 * Starts voice-clip downloads into the voice cache directory whenever a voice row is bound.
	 */
	private DownloadHolder pttDownloadHolder;

	/**
	 * Values for Message.what; playerHandler's callback handles every message it gets as a stop
	 * request without reading what.
	 */
	final static int STOP_PALYER = 489616;
	final static int DELETE_ITME_OP = 625340;
	final static int VIEW_RESULT = 147;

	/**
	 * Stops a voice animation and resumes background audio; handler and the countdown timer both
	 * post to it.
	 */
	private Handler playerHandler;
	/**
	 * Receives VIEW_RESULT messages from voice-row clicks and starts or stops playback on the main
	 * looper.
	 */
	private Handler handler;


	public List<ChatMessage> getChatMessages() {
		return chatMessages;
	}

	@Override
	public int getItemViewType(int position) {

		// -1 is returned for any type code other than 0 to 3, and getView then renders an empty
		// View for it.
		int resultType = -1;
		ChatMessage chatMessage  = chatMessages.get(position);
		// Type 3 maps to the prize row no matter who sent it, so this check comes before the
		// sender test.
		if( chatMessage.getType() == 3 ) {  
			resultType = 6;
		}
		else if (chatMessage.getSender() != null  && UserTypeHolder.isMyMessage(chatMessage.getSender().getUid())) {
			if (chatMessage.getType() == 0 ) {
				resultType = 3;
			} else if (chatMessage.getType() == 1) {
				resultType = 4;
			} else if (chatMessage.getType() == 2) {
				resultType = 5;
			}
		} else {
			// Messages from others, or with no sender, use 0–2 (left side); the user's own use 3–5
			// (right side). For example, an image (type 2) sent by the user gives 5.
			if (chatMessage.getType() == 0)
				resultType = 0;
			else if (chatMessage.getType() == 1)
				resultType = 1;
			else if (chatMessage.getType() == 2)
				resultType = 2;
		}
		return resultType;
	}

	/**
	 * Only replaces the data and does not call notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	public void refresh(List<ChatMessage> chatMessages) {
		this.chatMessages.clear();
		this.chatMessages.addAll(chatMessages);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover view types 0 through 6 returned by getItemViewType.
		return 7;
	}

	public ChatListViewAdapter(ChatControlActivity tchatCtrl) {
		mContext = (new WeakReference<Context>(tchatCtrl.getContext())).get();
		inflater = LayoutInflater.from(mContext);
		pttDownloadHolder = new DownloadHolder(FileCache.CacheDir.DIR_PTT, 4);
		this.chatControl = tchatCtrl;
		// Both handlers use the context's main looper, so their callbacks and the view changes in
		// them run on the UI thread.
		playerHandler = new Handler(mContext.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				BuPttAnimView pttView = (BuPttAnimView) msg.obj;
				pttView.stop();
				sendStsrtVadioBoard();//开启音乐
				return false;
			}
		});
		
		handler = new Handler(mContext.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == VIEW_RESULT)
				{
					// sendMsg packs the animation view at index 0 and the message at index 1.
					Object[] objects = (Object[])msg.obj;
					final BuPttAnimView pttView = (BuPttAnimView)objects[0];
					final ChatMessage chatMessage = (ChatMessage)objects[1];
					try {

						// Only voice messages (type 1) are played; other types are ignored.
						if (chatMessage.getType() == 1 && pttView != null) {
							// 播放作品
							if(!pttView.isPlaying()){
								// Background audio is paused before playback and resumed by
								// playerHandler when playback stops.
								sendPauseVadioBoard();//关闭音乐
								FileCache pttCache = new FileCache();
								// The message content is the cache key of the voice file that
								// pttDownloadHolder downloads when the row is bound.
								File pttFile = pttCache.getFile(mContext, chatMessage.getContent(), FileCache.CacheDir.DIR_PTT);
								// A null or non-numeric speech value falls back to the clip's length
								// from its size, so the timer still stops the view and resumes audio.
								int second;
								try {
									second = Integer.parseInt(chatMessage.getSpeech());
								} catch (NumberFormatException e) {
									second = FileSizeHolder.getPttTime(pttFile);
								}
								// The timer below, not the player, decides when the animation
								// stops, so the clip length used for it matters.
								CompAudioPlayer.getInstance().play(pttFile);
								// For example, a speech value of "7" runs the timer for 7000 ms
								// before the stop message is posted.
								new PlayTimerCount(second,pttView).start();
							}else {
								// A click while the animation is running stops the player at once
								// and posts the same stop message the timer would.
								Message stopMessage = new Message();
								CompAudioPlayer.getInstance().stop();
								stopMessage.what = STOP_PALYER;//销毁播放的pttview
								stopMessage.obj = pttView;
								playerHandler.sendMessage(stopMessage);
							}
						}
					} catch (Exception e) {
					}
				}
				return false;
			}
		});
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
		// Row ids are positions, so an id changes when messages are inserted before it.
		return position;
	}

	/**
	 * 放大图片
	 */
	private void zoom(final View tv) {

		Matrix matrix = new Matrix();
		ImageView imageView = (ImageView) tv;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		matrix.setScale(1.5f, 1.5f);
		imageView.setImageMatrix(matrix);
		 

	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Messages are read by position, so chatMessages must not change while the list is laying
		// out.
		final ChatMessage chatMessage  = chatMessages.get(position);
		int type = getItemViewType(position);
		// A new row is built only when the list has no recycled view; recycled views already carry
		// their holder as a tag.
		if (convertView == null) {
			switch (type) {
			case 0:
				// Left and right rows share the outer layouts per side; the body layout is
				// inflated separately and added into the feed_comments_contents container.
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_item_left, null);

				LinearLayout left_ll_txts = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				leftTextViewHolder = new TextViewHolder();
				// initCommonView must run on the outer row before the body is added, as it looks
				// up only the shared sender, time and status views.
				initCommonView(leftTextViewHolder, convertView);
				View left_text_item_view = inflater.inflate(R.layout.fm_subject_interactive_list_item_txt, null);
				leftTextViewHolder.text_content = (TextViewTypo) left_text_item_view
						.findViewById(R.id.fm_comment_content);  

				left_ll_txts.addView(left_text_item_view);
				convertView.setTag(leftTextViewHolder);

				break;
			case 1:
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_item_left, null);

				LinearLayout left_ll_ptts = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				leftPttViewHolder = new PttViewHolder();
				initCommonView(leftPttViewHolder, convertView);
				View left_ptt_item_view = inflater.inflate(R.layout.fm_subject_interactive_list_item_ptt_left, null);

				leftPttViewHolder.ptt_content = (BuPttAnimView) left_ptt_item_view
						.findViewById(R.id.push_msg_image_ptt);
				leftPttViewHolder.ptt_long = (TextView) left_ptt_item_view.findViewById(R.id.voiceTimeLong);
				left_ll_ptts.addView(left_ptt_item_view);
				convertView.setTag(leftPttViewHolder);

				break;
			case 2:
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_item_left, null);

				LinearLayout left_ll_imgs = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				leftImageViewHolder = new ImageViewHolder();
				initCommonView(leftImageViewHolder, convertView);

				View left_image_item_view = inflater.inflate(R.layout.fm_subject_interactive_list_item_img, null);
				leftImageViewHolder.image_content = (ImageView) left_image_item_view
						.findViewById(R.id.fm_comment_content);
				left_ll_imgs.addView(left_image_item_view);
				convertView.setTag(leftImageViewHolder);

				break;
			case 3:
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_item_right, null);

				LinearLayout right_ll_txts = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				rightTextViewHolder = new TextViewHolder();
				initCommonView(rightTextViewHolder, convertView);

				View right_text_item_view = inflater.inflate(R.layout.fm_subject_interactive_list_item_txt, null);
				rightTextViewHolder.text_content = (TextViewTypo) right_text_item_view
						.findViewById(R.id.fm_comment_content);
				right_ll_txts.addView(right_text_item_view);
				convertView.setTag(rightTextViewHolder);

				break;
			case 4:
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_item_right, null);

				LinearLayout right_ll_ptts = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				rightPttViewHolder = new PttViewHolder();
				initCommonView(rightPttViewHolder, convertView);

				View right_ptt_item_view = inflater.inflate(R.layout.fm_subject_interactive_list_item_ptt_right, null);

				rightPttViewHolder.ptt_content = (BuPttAnimView) right_ptt_item_view
						.findViewById(R.id.push_msg_image_ptt);
				rightPttViewHolder.ptt_long = (TextView) right_ptt_item_view.findViewById(R.id.voiceTimeLong);
				right_ll_ptts.addView(right_ptt_item_view);
				convertView.setTag(rightPttViewHolder);

				break;
			case 5:
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_item_right, null);

				LinearLayout right_ll_imgs = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				rightImageViewHolder = new ImageViewHolder();

				initCommonView(rightImageViewHolder, convertView);

				View right_image_item_view = inflater.inflate(R.layout.fm_subject_interactive_list_item_img, null);
				rightImageViewHolder.image_content = (ImageView) right_image_item_view
						.findViewById(R.id.fm_comment_content);
				right_ll_imgs.addView(right_image_item_view);
				convertView.setTag(rightImageViewHolder);
				break;
			case 6:
				convertView = inflater.inflate(R.layout.fm_subject_interactive_list_prizeitem_left, null);

				LinearLayout left_ll_txts_prize = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);
				prizeleftTextViewHolder = new TextViewHolder();
				initCommonView(prizeleftTextViewHolder, convertView);
				View left_text_item_view_prize = inflater.inflate(R.layout.fm_subject_interactive_list_prizeitem_txt, null);
				prizeleftTextViewHolder.text_content = (TextViewTypo) left_text_item_view_prize
						.findViewById(R.id.fm_comment_content);  

				left_ll_txts_prize.addView(left_text_item_view_prize);
				convertView.setTag(prizeleftTextViewHolder);
				break;
			default:
				// Unknown types get a bare View and skip all binding below.
				return new View(mContext);
			}
			// Every typed holder fills the shared ViewHolder parts, so the tag can be read back as
			// a ViewHolder for common binding.
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			// Recycled rows are reused only for the same view type, so the tag cast here matches
			// the type.
			switch (type) {
			case 0:
				leftTextViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case 1:
				leftPttViewHolder = (PttViewHolder) convertView.getTag();
				break;
			case 2:
				leftImageViewHolder = (ImageViewHolder) convertView.getTag();
				break;
			case 3:
				rightTextViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case 4:
				rightPttViewHolder = (PttViewHolder) convertView.getTag();
				break;
			case 5:
				rightImageViewHolder = (ImageViewHolder) convertView.getTag();
				break;
			case 6:
				prizeleftTextViewHolder = (TextViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Shared parts are bound before the body so every type gets time, sender, avatar and send
		// state.
		initCommonDataAndEvent(convertView, position, mViewHolder, chatMessage);

		switch (type) {
		case 0:
			// Text is run through emoji conversion before display; a long press copies the raw
			// content, not the converted text.
			leftTextViewHolder.text_content.setText(EmojiConversionHolder.getInstace()
					.getExpressionString(mContext, chatMessage.getContent()));
			leftTextViewHolder.text_content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					StringUtils.copyTextToClipBoard(mContext, chatMessage.getContent());
					ToastHolder.showSuccessToast("文本已复制到剪切板");
					return true;
				}
			});
			break;
		case 1:
			// Each bind asks the downloader for the clip, so it is fetched before the user taps
			// it.
			pttDownloadHolder.download(convertView.getContext(), chatMessage.getContent());
			// The duration label is blank for a null, empty or "0" speech value; otherwise it is
			// the value followed by two apostrophes.
			if (chatMessage.getSpeech() != null && chatMessage.getSpeech().length() > 0
					&& !"0".equals(chatMessage.getSpeech())) {
				leftPttViewHolder.ptt_long.setText(chatMessage.getSpeech() + "''");
			} else
				leftPttViewHolder.ptt_long.setText("");
			 
			// The same animation view is both the click target and the view that is animated.
			onItemClick4Ptt(leftPttViewHolder.ptt_content,  leftPttViewHolder.ptt_content, chatMessage );
			break;
		case 2:
			imageItemLoader(chatMessage.getContent(), leftImageViewHolder.image_content);
			break;
		case 3:
			rightTextViewHolder.text_content.setText(EmojiConversionHolder.getInstace()
					.getExpressionString(mContext, chatMessage.getContent()));
			rightTextViewHolder.text_content.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					StringUtils.copyTextToClipBoard(mContext, chatMessage.getContent());
					ToastHolder.showSuccessToast("文本已复制到剪切板");
					return true;
				}
			});
			// Only right-side rows (the user's own) get a resend handler.
			resendMessage(rightTextViewHolder.re_send_btn, chatMessage);
			break;
		case 4:
			pttDownloadHolder.download(convertView.getContext(), chatMessage.getContent());
			if (chatMessage.getSpeech() != null && chatMessage.getSpeech().length() > 0
					&& !"0".equals(chatMessage.getSpeech())) {
				rightPttViewHolder.ptt_long.setText(chatMessage.getSpeech() + "''");
			} else
				rightPttViewHolder.ptt_long.setText("");
			
			onItemClick4Ptt(rightPttViewHolder.ptt_content,  rightPttViewHolder.ptt_content, chatMessage );

			resendMessage(rightPttViewHolder.re_send_btn, chatMessage);

			break;
		case 5:
			imageItemLoader(chatMessage.getContent(), rightImageViewHolder.image_content);
			resendMessage(rightImageViewHolder.re_send_btn, chatMessage);
			break;
		// Prize rows get text only; they have no copy or resend handler.
		case 6 :
			prizeleftTextViewHolder.text_content.setText(EmojiConversionHolder.getInstace()
					.getExpressionString(mContext, chatMessage.getContent()));
			break;
		default:
			break;
		}
		return convertView;
	}

	private void imageItemLoader(final String fid, ImageView imageView) {

		// Images are looked up locally by their id inside the app's picture directory.
		String absPath = FileHolder.getDirPic(imageView.getContext()) + File.separator + fid;

		// A local copy is shown directly and opened in the browser by file URL; otherwise it is
		// loaded by id and browsing uses the remote URL for that id.
		if (FileHolder.isExists(new File(absPath))) {
			final String fileUrl = "file://" + absPath;
			imageView.setImageURI(Uri.parse(fileUrl));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chatControl.browserImage(fileUrl);
				}
			});

		} else {  
			ImageLoaderHolder.FidImageLoaderHolder holder = new ImageLoaderHolder.FidImageLoaderHolder(fid, imageView);
			holder.displayImage();
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chatControl.browserImage(UrlHolder.getResoucresUrlMID(fid));
				}
			});

		}
	}

	/**
	 * Clicking the resend button passes the message back to the controlling activity.
	 */
	private void resendMessage(View viwe, final ChatMessage chatMessage) {
		viwe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatControl.resendChatMessage(chatMessage);
			}
		});

	}

	/**
	 * Routes the click through handler instead of playing directly, so playback starts on the main
	 * looper.
	 */
	private void onItemClick4Ptt(View convertView, final BuPttAnimView buPttAnimView, final ChatMessage chatMessage) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(VIEW_RESULT, buPttAnimView, chatMessage);
			}
		});
	}

	/**
	 * A new Message is built each time, carrying the animation view and the message as an Object
	 * array.
	 */
	private void sendMsg(int what, BuPttAnimView buPttAnimView,  ChatMessage chatMessage) {
		Message msg = new Message();
		msg.what = what;
		Object[] objects = {buPttAnimView,chatMessage};
		msg.obj = objects;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs the voice animation for the clip's duration and posts a stop when it ends.
	 */
	private class PlayTimerCount extends CountDownTimer {

		private BuPttAnimView pttAnimView;
		public PlayTimerCount(int second, BuPttAnimView animView) {
			// The duration is in whole seconds, so 3 gives 3000 ms, and the tick interval is 1 s;
			// a value of 0 or less finishes at once.
			super(second * 1000, 1000);
			pttAnimView = animView;
			// The animation starts when the timer is built, before start() is called on it.
			pttAnimView.start();
		}

		@Override
		public void onFinish() {
			//播放完毕
			Message stopMessage = new Message();
			// Stopping goes through playerHandler so the view change and the audio-resume
			// broadcast happen on the main looper.
			stopMessage.what = STOP_PALYER;//销毁播放的pttview
			stopMessage.obj = pttAnimView;
			playerHandler.sendMessage(stopMessage);
		}

		@Override
		public void onTick(long stopTime) {
		}
	}

	/**
	 * Looks up the views shared by every row layout, so each layout must contain these ids.
	 */
	private void initCommonView(ViewHolder viewHolder, View convertView){
		viewHolder.fm_author_photo = (ImageView) convertView.findViewById(R.id.fm_author_photo);
		viewHolder.fm_author_usericon = (ImageView) convertView.findViewById(R.id.usericon);
		viewHolder.fm_sender_name = (TextView) convertView.findViewById(R.id.fm_sender_name);
		viewHolder.fm_comment_time = (TextView) convertView.findViewById(R.id.fm_comment_time);
		viewHolder.re_send_btn = (ImageButton) convertView.findViewById(R.id.re_send_btn);
		viewHolder.pbar = (ProgressBar) convertView.findViewById(R.id.send_wait_pb);
	}

	@SuppressLint("HandlerLeak")
	private void initCommonDataAndEvent(View convertView, int position, ViewHolder commonViewHolder,
			final ChatMessage chatMessage  ) {
		// The first row always shows its time.
		if (position == 0) {
			commonViewHolder.fm_comment_time.setVisibility(View.VISIBLE);
			commonViewHolder.fm_comment_time.setText(DateUtils.getRelativeTimeSpanString(0l + chatMessage.getT()));
		} else {
			// Later rows show the time only if more than 300000 ms (5 minutes) passed since the
			// previous message; for example, times 1,000,000 and 1,400,000 differ by 400,000, so
			// the time is shown.
			int loc =  position-1;
			if( loc >= 0 && loc < chatMessages.size() ){
				ChatMessage prevChatMessage = chatMessages.get(loc);
				// 与上一条消息间隔超过5分钟才显示时间
				if( ((chatMessage.getT()-prevChatMessage.getT())>  300000L )    ){
					commonViewHolder.fm_comment_time.setVisibility(View.VISIBLE);
					commonViewHolder.fm_comment_time.setText(DateUtils.getRelativeTimeSpanString(0l + chatMessage.getT()));
				} else commonViewHolder.fm_comment_time.setVisibility(View.GONE);
			}
		}
		// Resets the resend icon first, since a recycled row may still show a failed state from
		// another message.
		commonViewHolder.re_send_btn.setImageResource(R.drawable.ic_translate1x1);

		if (chatControl.isSendFailed(chatMessage.getId()))
			commonViewHolder.re_send_btn.setImageResource(R.drawable.ic_chat_error);

		// The progress bar shows only while the controller reports the message as still sending.
		if (chatControl.isSendInProgress(chatMessage.getId()))
			commonViewHolder.pbar.setVisibility(View.VISIBLE);
		else
			commonViewHolder.pbar.setVisibility(View.GONE);

		// This formatted absolute time replaces the relative text set above; only the visibility
		// chosen above is kept.
		commonViewHolder.fm_comment_time.setText(Timer.getSDFyyyy_MM_ddHHmm().format(Long.valueOf(chatMessage.getT())));

		// A missing sender or a blank name falls back to the placeholder user string.
		if (chatMessage.getSender() == null)
			commonViewHolder.fm_sender_name.setText(R.string.user_temp);
		else if (chatMessage.getSender().getName() != null && chatMessage.getSender().getName().trim().length() > 0) {

			// Prize messages add a suffix to the sender name.
			if (chatMessage.getType() == 3) {
				commonViewHolder.fm_sender_name.setText(chatMessage.getSender().getName() + "打赏了");

			} else
				commonViewHolder.fm_sender_name.setText(chatMessage.getSender().getName());
		} else
			commonViewHolder.fm_sender_name.setText(R.string.user_temp);

		// The badge icon is shown only for senders matching isDJOrFMPublic.
		if (UserTypeHolder.isDJOrFMPublic(chatMessage.getSender())) {
			commonViewHolder.fm_author_usericon.setVisibility(View.VISIBLE);
			commonViewHolder.fm_author_usericon.setBackgroundResource(R.drawable.commondetail_v);
		} else {
			commonViewHolder.fm_author_usericon.setVisibility(View.GONE);
		}
		// A default avatar is set first so a recycled row never shows the previous sender's photo
		// while loading.
		commonViewHolder.fm_author_photo.setImageResource(R.drawable.round_persion_default);
		if (chatMessage.getSender() != null) {
			ImageLoaderHolder.displayImage4RoundHead(chatMessage.getSender().getPortrait(), commonViewHolder.fm_author_photo);

			commonViewHolder.fm_author_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own avatar does nothing; tapping others opens their profile.
					if ( !UserTypeHolder.isMyMessage(chatMessage.getSender().getUid()) ) {
						chatControl.browserUseInfo(chatMessage, chatControl);
					}
				}
			});
			commonViewHolder.fm_author_photo.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					chatControl.onLongClickAuthorPhoto(chatMessage);
					return true;
				}
			});
		}

	}
	
	private void  sendPauseVadioBoard(){
		// Broadcasts an action string that other components must listen for to pause their audio.
		Intent mIntent = new Intent("PAUSE_VADIO");
		mContext.sendBroadcast(mIntent);
	}
	
	private void sendStsrtVadioBoard(){
		// Sent after voice playback stops, so those components resume their audio.
		Intent mIntent = new Intent("START_VADIO");
		mContext.sendBroadcast(mIntent);
	}

}
