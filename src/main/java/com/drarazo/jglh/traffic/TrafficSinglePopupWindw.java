/*
 * Shows one traffic message in a drop-down popup anchored under a given view, using a layout
 * chosen by the message type (5 for image, 8 for voice, anything else for text). Callers must call
 * setmTrafficMessage, and setmGroundMessager if long titles should open a dialog, before
 * initListDirPopupWindw. That method inflates the layout, then initCommentData binds the view
 * fields through initView, fills the type-specific content and finally the shared author, time and
 * close handling. Voice playback is posted through a main-looper Handler to the audio player, and
 * every dismissal path stops the shared CompAudioPlayer.
 */
package com.drarazo.jglh.traffic;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.jglh.misc.FileCache;
import com.drarazo.jglh.misc.GetSetImageHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.traffic.common.TrafficMessageAudioPlayer;
import com.drarazo.jglh.traffic.common.TrafficUtils;
import com.drarazo.jglh.widget.BuPttAnimView;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.pta.R;
import com.valnotor.codec.CompAudioPlayer;

import java.util.ArrayList;
import java.util.List;

public class TrafficSinglePopupWindw extends PopupWindow {
	/**
	 * The window actually shown; it is built once and reused, with only its content view swapped
	 * on later shows.
	 */
	private PopupWindow popupWindow;
	private ImageView push_msg_icon, dj_report_iv, push_msg_image, closePop;
	private TextView push_msg_content, push_msg_time, push_msg_author_name, push_msg_traffictype, push_msg_time_long;
	private View pop_view;
	private static TrafficSinglePopupWindw mInstance;
	private View mDirview;
	private TrafficMessageAudioPlayer mAudioPlayer = null;
	private FragmentActivity mContext;
	private TrafficMessage mTrafficMessage;
	private GetSetImageHolder imageGetSetHolder;
	private Handler handler;
	/**
	 * Message code that the handler checks to tell a voice-playback request from any other
	 * message.
	 */
	private int VIEW_RESULT_PTT = 0x99;
	private BuPttAnimView mBuPttAnimView;
	private RelativeLayout auidRelativeLayout;
	private GroundMessager mGroundMessager;
	/**
	 * Voice length used to size the voice bubble; setVoiceBg overwrites it with a value clamped to
	 * 6..12 whenever the duration parses.
	 */
	int limitVoiceTime = 4;

	/**
	 * Lazily creates one static instance on first call and returns that same instance afterwards.
	 */
	public synchronized TrafficSinglePopupWindw getInstance() {

		if (mInstance == null) {
			mInstance = new TrafficSinglePopupWindw();
		}
		return mInstance;
	}

	@SuppressLint("InflateParams")
	public void initListDirPopupWindw(FragmentActivity context, LayoutInflater inflater, View alertText) {
		// Setup runs only once, and only after setmTrafficMessage has been called. Later calls
		// reuse the popup and inflate the layout for the current message's type.
		if (popupWindow == null && mTrafficMessage != null) {
			// Context, image loader, audio player and handler are created only on this first pass
			// and reused by every later show.
			mContext = context;
			imageGetSetHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, false, 3);
			imageGetSetHolder.setToSmall(true);
			imageGetSetHolder.toRoundCorner(10);
			mAudioPlayer = new TrafficMessageAudioPlayer(context, FileCache.CacheDir.DIR_PTT);
			// The callback runs on the main looper, so playback and view animation start on the UI
			// thread even when the request comes from elsewhere.
			handler = new Handler(mContext.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == VIEW_RESULT_PTT) {
						// handler,bu,message
						Object[] objects = (Object[]) msg.obj;
						// The payload is the two-element array built in sendMsg4Ptt: the animated
						// view first, then the message whose audio it plays.
						BuPttAnimView buPttAnimView = (BuPttAnimView) objects[0];
						TrafficMessage trafficMessage = (TrafficMessage) objects[1];
						if (buPttAnimView != null)
							mAudioPlayer.playerPtt(trafficMessage.getAudio(), buPttAnimView);
					}
					return false;
				}
			});
		}
		// A fresh layout is inflated on every call, so click listeners from an earlier message
		// never carry over to the new views.
		if (mTrafficMessage.getType() == 5) {
			// 图片路况
			mDirview = LayoutInflater.from(context).inflate(R.layout.traffic_item_popupwindow_image_pop, null);
		} else if (mTrafficMessage.getType() == 8) { // 语音消息
			mDirview = LayoutInflater.from(context).inflate(R.layout.traffic_item_popupwindow_ptt_pop, null);

		} else { // 文字路况
			mDirview = LayoutInflater.from(context).inflate(R.layout.traffic_item_popupwindow_text_pop, null);
		}
		// The popup is sized to the full width and wraps its height; later calls keep that window
		// and only replace its content.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mDirview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow.setContentView(mDirview);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAsDropDown(alertText, 0, 0);
		// Must run after the layout is set, because initView looks up every widget inside the
		// just-inflated mDirview.
		initCommentData(mTrafficMessage);
	}

	private void initView(int typeid) {
		// The typeid values here are layout kinds (0 text, 1 image, 2 voice) that initCommentData
		// maps from message types, not message types themselves.
		if (typeid == 0) {
			// 文字
			push_msg_content = (TextView) mDirview.findViewById(R.id.push_msg_content);
			push_msg_icon = (ImageView) mDirview.findViewById(R.id.push_msg_icon);
		} else if (typeid == 1) {
			// 图片
			push_msg_image = (ImageView) mDirview.findViewById(R.id.push_msg_image);
			push_msg_content = (TextView) mDirview.findViewById(R.id.push_msg_content);
		} else if (typeid == 2) {
			// 语音
			mBuPttAnimView = (BuPttAnimView) mDirview.findViewById(R.id.push_msg_image_ptt);
			push_msg_icon = (ImageView) mDirview.findViewById(R.id.push_msg_icon);
			push_msg_time_long = (TextView) mDirview.findViewById(R.id.voiceTimeLong);
			auidRelativeLayout = (RelativeLayout) mDirview.findViewById(R.id.push_msg_content_frm);
			push_msg_icon.setImageResource(R.drawable.traffic_yuyin);
		}
		// These ids are looked up for every kind, so each of the three layouts has to contain
		// them.
		pop_view = mDirview.findViewById(R.id.pop_view);
		closePop = (ImageView) mDirview.findViewById(R.id.close_traffic_popwindow);
		closePop.setVisibility(View.VISIBLE);
		push_msg_author_name = (TextView) mDirview.findViewById(R.id.push_msg_author_name);
		push_msg_time = (TextView) mDirview.findViewById(R.id.push_msg_time);
		dj_report_iv = (ImageView) mDirview.findViewById(R.id.dj_report_iv);
		push_msg_traffictype = (TextView) mDirview.findViewById(R.id.push_msg_type);
	}

	private void initCommentData(TrafficMessage trafficMessage) {
		if (trafficMessage.getType() == 5) {
			initView(1);
			initImageDate();
		} else if (trafficMessage.getType() == 8) {
			initView(2);
			initPttDate();
		} else {
			initView(0);
			inittextDate();
		}
		// The common part runs last so it can rely on the fields that initView has just bound.
		initCommonDate();

	}

	private void initPttDate() {
		push_msg_traffictype.setText("语音路况");
		// The duration label and bubble width are set only for a non-empty speech value other than
		// "0"; otherwise the layout defaults stay.
		if (!StringUtils.isEmpety(mTrafficMessage.getSpeech()) && !mTrafficMessage.getSpeech().equals("0")) {
			push_msg_time_long.setText(mTrafficMessage.getSpeech());
			setVoiceBg(auidRelativeLayout, mTrafficMessage.getSpeech());
		}
		// Nothing plays now; audio starts only when the user taps the animated view.
		onItemPttClick(mBuPttAnimView, mTrafficMessage);
	}

	private void initImageDate() {
		push_msg_traffictype.setText("图片路况");
		push_msg_content.setText(TrafficUtils.getMessageTitle(mTrafficMessage) + "\n" + mTrafficMessage.getText());
		// A tap opens the full dialog only for titles longer than 30 characters and only when a
		// GroundMessager was set; shorter titles get no listener.
		if (TrafficUtils.getMessageTitle(mTrafficMessage).toString().length() > 30 && mGroundMessager != null) {
			push_msg_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<TrafficMessage> mTrafficMessageList = new ArrayList<TrafficMessage>();
					mTrafficMessageList.add(mTrafficMessage);
					// The dialog receives a new one-element list holding just this message.
					mGroundMessager.openSingMessageDialog(mTrafficMessageList);
				}
			});
		}
		push_msg_image.setImageResource(R.drawable.ic_default_pic);
		imageGetSetHolder.displayImage(mTrafficMessage.getImage(), push_msg_image, UrlHolder.PHO_SML);
	}

	private void inittextDate() {
		push_msg_traffictype.setText(TrafficUtils.getTypeText(mTrafficMessage.getType()));

		push_msg_content.setText(TrafficUtils.getMessageTitle(mTrafficMessage) + "\n" + mTrafficMessage.getText());
		push_msg_icon.setImageResource(TrafficUtils.initMsgIcon(mTrafficMessage.getType()));
		if (TrafficUtils.getMessageTitle(mTrafficMessage).toString().length() > 30 && mGroundMessager != null) {
			push_msg_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<TrafficMessage> mTrafficMessageList = new ArrayList<TrafficMessage>();
					mTrafficMessageList.add(mTrafficMessage);
					mGroundMessager.openSingMessageDialog(mTrafficMessageList);
				}
			});
		}
	}

	private void initCommonDate() {
		// Name display is capped at 5 characters: a 7-character name shows its first 5, a
		// 3-character name shows all 3.
		int tend = 5;
		// The badge starts as a blank image and is swapped for the report icon only when a
		// UserTypeHolder check on the sender passes.
		dj_report_iv.setImageResource(R.drawable.ic_translate1x1);
		String name = "车友";
		// With no sender, the author name, name truncation and badge are all left as the layout
		// defines them.
		if (mTrafficMessage.getSender() != null) {

			if (!StringUtils.isEmpety(mTrafficMessage.getSender().getName())) {

				name = mTrafficMessage.getSender().getName();

			}
			if (name.length() <= 5) {

				tend = name.length();

			}
			push_msg_author_name.setText(name.substring(0, tend));

			if (UserTypeHolder.isDJOrFMPublic(mTrafficMessage.getSender())
					|| UserTypeHolder.isFm1041(mTrafficMessage.getSender())) {
				dj_report_iv.setImageResource(R.drawable.ic_dj_report);
				dj_report_iv.setVisibility(View.VISIBLE);
			}
		}

		// 设置时间
		if (System.currentTimeMillis() - mTrafficMessage.getT() < 60000) {
			push_msg_time.setText("刚刚");

		} else {

			// Older messages get a relative span from DateUtils, for example a message sent 5
			// minutes ago shows a "5 minutes ago" style string.
			push_msg_time.setText(DateUtils.getRelativeTimeSpanString(mTrafficMessage.getT()));

		}

		closePop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CompAudioPlayer.getInstance().stop();
				popupWindow.dismiss();
			}
		});
		// Touching outside also dismisses the window, so this listener stops audio on dismissals
		// that bypass the two click handlers.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				CompAudioPlayer.getInstance().stop();

			}
		});

		// The pop_view area acts as a second close target, stopping audio and dismissing just like
		// the close icon.
		pop_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CompAudioPlayer.getInstance().stop();
				popupWindow.dismiss();

			}
		});

	}

	public  TrafficMessage getmTrafficMessage() {
		return mTrafficMessage;
	}

	public  void setmTrafficMessage(TrafficMessage mTrafficMessage) {
		this.mTrafficMessage = mTrafficMessage;
	}

	private void onItemPttClick(final BuPttAnimView buPttAnimView, final TrafficMessage trafficMessage) {
		buPttAnimView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 语音播放 */
				sendMsg4Ptt(buPttAnimView, trafficMessage);
			}
		});
	}

	/** 播放语音 */
	private void sendMsg4Ptt(BuPttAnimView buPttAnimView, TrafficMessage trafficMessage) {
		// Playback goes through the handler rather than calling the player directly; the view and
		// message travel together in msg.obj.
		Message msg = new Message();
		msg.what = VIEW_RESULT_PTT;
		Object[] objects = { buPttAnimView, trafficMessage };
		msg.obj = objects;
		handler.sendMessage(msg);
	}

	public GroundMessager getmGroundMessager() {
		return mGroundMessager;
	}

	public void setmGroundMessager(GroundMessager mGroundMessager) {
		this.mGroundMessager = mGroundMessager;
	}

	private void setVoiceBg(View view, String time) {
		try {
			int voiceTime = Integer.parseInt(time);

			// Clamps the duration to 6..12: "20" becomes 12, "3" becomes 6, "9" stays 9.
			if (voiceTime > 12) {
				limitVoiceTime = 12;
			} else if (voiceTime < 6) {
				limitVoiceTime = 6;
			} else {
				limitVoiceTime = voiceTime;
			}
			DisplayMetrics dm = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mScreenWidth = dm.widthPixels;
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams(); // 取控件当前的布局参数

			// Multiplying before dividing keeps integer precision; on a 1080-pixel-wide screen 12
			// gives 720, 9 gives 540 and 6 gives 360 pixels.
			linearParams.width = limitVoiceTime * mScreenWidth / 18;

			view.setLayoutParams(linearParams);
		} catch (Exception e) {

		}
	}
}
