/*
 * Builds a standalone row view for one traffic message, picking a layout by type (5 is image, 8 is
 * voice, anything else is text), then fills the shared author, time and badge fields. A tap on a
 * voice row posts a message to a Handler on the main looper, which plays the audio through one
 * shared MessageAudioPlayer while animating the tapped view. The holder fields and
 * auidRelativeLayout are overwritten on every getView call, so each call binds data only to the
 * views it has just inflated. Subclasses supply answerRequestion.
 */
package com.drarazo.jglh.traffic.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.jglh.misc.FileCache;
import com.drarazo.jglh.misc.GetSetImageHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.traffic.base.MessageFragment;
import com.drarazo.jglh.traffic.common.MessageAudioPlayer;
import com.drarazo.jglh.traffic.common.TrafficUtils;
import com.drarazo.jglh.widget.BuPttAnimView;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.pta.R;

public abstract class MessageCommenter implements TrafficMessageItemViewHolder {

	private MessageFragment parFragment = null;
	private LayoutInflater inflater;
	private GetSetImageHolder imageGetSetHolder;
	private boolean isCallout = false;
	private MessageAudioPlayer mAudioPlayer = null;
	private Handler handler;
	/**
	 * The Handler below treats only messages with this what code as voice playback requests.
	 */
	final static int VIEW_RESULT_PTT = 0x94;
	private CommonViewHolder mViewHolder = null;
	private TextViewHolder textViewHolder = null;
	private  PttViewHolder pttViewHolder = null;
	private  ImageViewHolder imageViewHolder = null;
	public abstract void answerRequestion(TrafficMessage rtc);

	/**
	 * The fragment must already be attached, because its activity supplies the inflater and the
	 * main looper. Images are loaded small with corners rounded to 10, and voice clips are cached
	 * under the PTT directory.
	 */
	public MessageCommenter(MessageFragment fragment, boolean isCallout) {
		parFragment = fragment;
		this.isCallout = isCallout;
		inflater = LayoutInflater.from(parFragment.getActivity());
		imageGetSetHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, false, 3);
		imageGetSetHolder.setToSmall(true);
		imageGetSetHolder.toRoundCorner(10);
		mAudioPlayer = new MessageAudioPlayer(fragment, FileCache.CacheDir.DIR_PTT);
		// The Handler runs on the main looper, so playback always starts on the UI thread even if
		// the message is sent from elsewhere.
		handler = new Handler(parFragment.getActivity().getMainLooper(),
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						if (msg.what == VIEW_RESULT_PTT) {
							// Unpacks the array built by sendMsg4Ptt: index 0 is the animated
							// view, index 1 is the message whose audio gets played.
							Object[] objects = (Object[]) msg.obj;
							BuPttAnimView buPttAnimView = (BuPttAnimView) objects[0];
							TrafficMessage trafficMessage = (TrafficMessage) objects[1];

							if (buPttAnimView != null) {
								mAudioPlayer.playerPtt(
										trafficMessage.getAudio(),
										buPttAnimView);
							}

						}

						// Returning false lets Handler.handleMessage run as well; the base Handler
						// does nothing with the message.
						return false;
					}
				});

	}

	// 初始化点评详情
	private void initCommonViewHolder(View convertView,
			CommonViewHolder viewHolder) {
		// Called for all three layouts, so each must contain these four ids. The type label view
		// comes from the id push_msg_type.
		viewHolder.push_msg_author_name = (TextView) convertView
				.findViewById(R.id.push_msg_author_name);
		viewHolder.push_msg_time = (TextView) convertView
				.findViewById(R.id.push_msg_time);
		viewHolder.dj_report_iv = (ImageView) convertView
				.findViewById(R.id.dj_report_iv);
		viewHolder.push_msg_traffictype = (TextView) convertView
				.findViewById(R.id.push_msg_type);
	}
	
	// 初始化点评详情的数据
		private void initCommentData(CommonViewHolder viewHolder, TrafficMessage trafficMessage) {
			
			// The badge starts on a default drawable and switches to the DJ badge only for senders
			// that pass one of the user-type checks.
			viewHolder.dj_report_iv.setImageResource(R.drawable.ic_translate1x1);
			//点评者
			String name = "车友";
			if(trafficMessage.getSender()!=null){
				if (!StringUtils.isEmpety(trafficMessage.getSender().getName())) {
					name = trafficMessage.getSender().getName();
				}
				// Limits the name to 5 characters: "ABCDEFG" shows as "ABCDE", while "Tom" keeps
				// all 3 characters.
				int tend = 5;
				if (name.length()<=5) {
					tend = name.length();
				}
				viewHolder.push_msg_author_name.setText(name.substring(0, tend));
				if (UserTypeHolder.isDJOrFMPublic(trafficMessage.getSender())||UserTypeHolder.isFm1041(trafficMessage.getSender()))
				{
					viewHolder.dj_report_iv.setImageResource(R.drawable.ic_dj_report);
					viewHolder.dj_report_iv.setVisibility(View.VISIBLE);
				}
	
			}
			
			//时间
			if ((System.currentTimeMillis()-trafficMessage.getT())<60*1000) {
				// Used when getT() is under 60 × 1000 ms before the current time in milliseconds.
				// Older messages get a relative span such as a number of minutes ago.
				viewHolder.push_msg_time.setText("刚刚");
			}
			else {
				viewHolder.push_msg_time.setText(DateUtils.getRelativeTimeSpanString(trafficMessage.getT()));
			}
		}
	
	/**
	 * Overrides isCallout for this one call only and restores the previous value before returning.
	 */
	public View getView(TrafficMessage trafficMessage, View convertView, boolean isCallout) {
		boolean old_isCallout = this.isCallout;
		this.isCallout = isCallout;
		View v = getView(trafficMessage, convertView);
		this.isCallout = old_isCallout;
		return v;
	}

	/**
	 * Set only when a voice row is inflated, and read in the same call to size that row's content
	 * frame.
	 */
	private RelativeLayout auidRelativeLayout;
	/**
	 * Overwritten by setVoiceBg with a value clamped to 6..12 before it is used.
	 */
	int limitVoiceTime = 4;
	@SuppressLint("InflateParams")
	public View getView(TrafficMessage trafficMessage, View convertView) {
		int itemViewType = trafficMessage.getType();
		View view = null;

		// a new item view is always inflated; convertView is not reused
		{

			// Every call inflates a fresh view with no parent and tags it with a new holder; the
			// convertView passed in is ignored.
			if (itemViewType == 5) { // 图片

				imageViewHolder = new ImageViewHolder();
				view = inflater.inflate(
						R.layout.traffic_item_popupwindow_image, null);
				initCommonViewHolder(view, imageViewHolder);
				imageViewHolder.push_msg_image = (ImageView) view
						.findViewById(R.id.push_msg_image);
				imageViewHolder.push_msg_content = (TextView) view
						.findViewById(R.id.push_msg_content);
				view.setTag(imageViewHolder);
			} else if (itemViewType == 8) { // 语音

				pttViewHolder = new PttViewHolder();
				view = inflater.inflate(R.layout.traffic_item_popupwindow_ptt,
						null);
				initCommonViewHolder(view, pttViewHolder);
				pttViewHolder.mBuPttAnimView = ((BuPttAnimView) view
						.findViewById(R.id.push_msg_image_ptt));
				pttViewHolder.push_msg_icon = ((ImageView) (view
						.findViewById(R.id.push_msg_icon)));
				auidRelativeLayout = ((RelativeLayout) (view
						.findViewById(R.id.push_msg_content_frm)));
				pttViewHolder.push_msg_time_long = (TextView) (view
						.findViewById(R.id.voiceTimeLong));
				view.setTag(pttViewHolder);

			} else {
				textViewHolder = new TextViewHolder();
				view = inflater
						.inflate(R.layout.traffic_item_popupwindow_text, null);
				initCommonViewHolder(view, textViewHolder);
				textViewHolder.push_msg_content = ((TextView) (view
						.findViewById(R.id.push_msg_content)));
				textViewHolder.push_msg_icon = ((ImageView) (view
						.findViewById(R.id.push_msg_icon)));
				view.setTag(textViewHolder);
			} 
			// The tag is the holder just created for the chosen layout, so initCommentData can
			// fill its common header fields whatever the subtype.
			mViewHolder = (CommonViewHolder) view.getTag();
		} 



		if (itemViewType == 5) { // 图片

			imageViewHolder.push_msg_traffictype.setText("图片路况");
			imageViewHolder.push_msg_content.setText(TrafficUtils
					.getMessageTitle(trafficMessage) +"\n"+trafficMessage.getText());
			// Shows a default picture first; displayImage then replaces it with the small-size
			// photo for this message.
			imageViewHolder.push_msg_image
					.setImageResource(R.drawable.ic_default_pic);

			imageGetSetHolder.displayImage(trafficMessage.getImage(),
					imageViewHolder.push_msg_image, UrlHolder.PHO_SML);
			
		} else if (itemViewType == 8) {
			pttViewHolder.push_msg_traffictype.setText("语音路况");
			pttViewHolder.push_msg_icon
					.setImageResource(R.drawable.traffic_yuyin);
			

			// The duration is shown and the bubble resized only when speech is non-empty and not
			// "0". Otherwise both stay at the layout defaults.
			if (!StringUtils.isEmpety(trafficMessage.getSpeech())
			&& !trafficMessage.getSpeech().equals("0")) { // 语音长度
				pttViewHolder.push_msg_time_long
						.setText(trafficMessage.getSpeech());
				setVoiceBg(auidRelativeLayout, trafficMessage.getSpeech());
			}

			// Attaches the click listener so that a tap on the animated view queues playback of
			// this message's audio.
			onItemPttClick(pttViewHolder.mBuPttAnimView, trafficMessage);

		} else { // 文字
			textViewHolder.push_msg_traffictype.setText(TrafficUtils.getTypeText(trafficMessage.getType()));
				textViewHolder.push_msg_content.setText(TrafficUtils
					.getMessageTitle(trafficMessage) +"\n"+trafficMessage.getText());
				textViewHolder.push_msg_icon.setImageResource(TrafficUtils.initMsgIcon(trafficMessage.getType()));
			 
		}
		
		// Runs last, after the type-specific fields, and fills author, badge and time for every
		// layout.
		initCommentData(mViewHolder, trafficMessage);

		return view;
	}

	private void onItemPttClick(final BuPttAnimView buPttAnimView,
			final TrafficMessage trafficMessage) {
		buPttAnimView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg4Ptt(buPttAnimView, trafficMessage);
			}
		});

	}

	private void sendMsg4Ptt(BuPttAnimView buPttAnimView,
			TrafficMessage trafficMessage) {

		// The array order here must match the unpacking in the Handler: the view first, then the
		// message.
		Message msg = new Message();
		msg.what = VIEW_RESULT_PTT;
		Object[] objects = new Object[2];
		objects[0] = buPttAnimView;
		objects[1] = trafficMessage;
		msg.obj = objects;

		handler.sendMessage(msg);

	}

	/**
	 * Clamps the seconds to 6..12 and sets the width to that value × screen width / 18. On a 1080
	 * px screen, "9" gives 540 px, "20" gives 720 px and "3" gives 360 px. Non-numeric text, or
	 * layout params that are not RelativeLayout params, raise an exception that is swallowed, and
	 * the width stays unchanged.
	 */
	private void setVoiceBg(View view, String time) {
		try {
			int voiceTime = Integer.parseInt(time);
			if (voiceTime > 12) {
				limitVoiceTime = 12;
			} else if (voiceTime < 6) {
				limitVoiceTime = 6;
			} else {
				limitVoiceTime = voiceTime;
			}
			DisplayMetrics dm = new DisplayMetrics();
			
			// 获取屏幕信息
			parFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			int mScreenWidth = dm.widthPixels;
			RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) view
					.getLayoutParams(); // 取控件当前的布局参数
			// 宽度
			linearParams.width = limitVoiceTime * mScreenWidth / 18;

			view.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件

		} catch (Exception e) {
		}

	}

	 
	
}
