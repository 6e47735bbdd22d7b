/*
 * Drives the live traffic-radio player screen: it shows the current program, its praise and tread
 * counts and a rotating ticker of recent chat messages, and it plays the live stream through a
 * Vitamio VideoView. onCreateView binds the views, wires the taps, builds the main-looper handlers
 * and then calls initUpdate, which pulls messages and starts a 1.5 s timer. On its own thread that
 * timer feeds one chat message per tick to mUpdataTextHandler, and on every 37th tick it asks
 * mHandler to re-animate the progress ring and reload the program. Play taps go playViewClick →
 * singalPlay/setVideoPath → startPlay, and once prepared the view is handed to the shared
 * CommonRadioPlayer. Praise, tread and flower actions need a loaded activeProgram and a logged-in
 * user.
 */
package com.drarazo.jglh.jgzx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.program.GetReviewsInfoHandler;
import com.drarazo.fm.protocol.program.Program;
import com.drarazo.fm.protocol.program.ReviewsInfoResult;
import com.drarazo.fm.protocol.program.ReviewsResult;
import com.drarazo.fm.protocol.program.SendProgramFlowerHandler;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.ChatActivity;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.jgzx.common.CommonRadioPlayer;
import com.drarazo.jglh.jgzx.common.ProgramHelper;
import com.drarazo.jglh.jgzx.common.TrafficRadioPlayerUnify;
import com.drarazo.jglh.misc.GenerallyHolder;
import com.drarazo.jglh.misc.GraphicUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IProgramPersistence;
import com.drarazo.jglh.traffic.TrafficGroundFragment;
import com.drarazo.jglh.widget.EventDialogFragment;
import com.drarazo.jglh.widget.HoloCircularProgressBar;
import com.drarazo.jglh.widget.RoundImageView;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.chat.ChatMessageResult;
import com.drarazo.protocol.chat.ChatMessageSyncHandler;
import com.drarazo.protocol.chat.ChatMessageSyncListener;
import com.drarazo.pta.R;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") public class TrafficRadioPlayerUnifyFragment extends Fragment {

    /**
     * Set by the constructor, so it holds the most recently constructed fragment; getInstance
     * returns null until one is built.
     */
    private static TrafficRadioPlayerUnifyFragment instance = null;

    /**
     * True only between onResume and onPause.
     */
    public static boolean isForeground = false;

    private View view;

    private TextView mProgromDjName;
    
    private TextView mPro_praise_num;
    private TextView mPro_tread_num;
    
    private ImageView play_praise_btn;
    private ImageView play_tread_btn;
    
    private ImageView btnFlower;
    
    private Handler handler;
    private RadioApplication app;
    private ImageView mHalf_image;
    private VideoView mVideoView;

    public TrafficRadioPlayerUnifyFragment() {
        instance = this;
    }

    public static TrafficRadioPlayerUnifyFragment getInstance() {
        return instance;
    }

    /**
     * Can be called off the main thread because the toast is posted to handler, but handler is
     * null until initHandler has run from onCreateView.
     */
    protected void showToast(String msgstr) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = msgstr;
        handler.sendMessage(msg);
    }

    /**
     * The program whose title, DJs and reviews are shown; filled from persistence by the
     * background tasks in showProgram and upDataProgram, and null until the first load, which is
     * why every program action checks it.
     */
    protected Program activeProgram = null;
    protected Program curProgram;
    
    protected int programIndex = 0;

    private ImageView play_toclock_btn;

    private ImageView play_tolist_btn;
    private ImageView play_toshake_btn;
    private Handler mHandler;
    private Handler mUpdataTextHandler;
    private Handler mUpdataReviewsHandler;
    private TextView tvTitle;
    private ReviewsResult mReviewsResult = new ReviewsResult();
    private ReviewsInfoResult mReviewsInfoResult = new ReviewsInfoResult();
    private TextView tvNewMessage;
    private RoundImageView newMessageIcon;

    /**
     * Lets the anonymous handlers and listeners reach the fragment, e.g. for getView and the DJ
     * popup.
     */
    private final TrafficRadioPlayerUnifyFragment  self = this;
    
    /**
     * Read once when the field is initialised; both background loaders check it for null and skip
     * the load if it is missing.
     */
    private  IProgramPersistence persistence = RadioApplication.getApplication().getProgramPersistence();
    protected ImageButton btnPlay;
    /**
     * Gates the icon updates in setPlayBgSelector; true from onCreateView or onResume until
     * onStop, onDestroyView or onDestroy.
     */
    private Boolean  mIsViewShow = false;
    /**
     * Decides whether a play tap must set the stream path (false) or only resume it (true); set by
     * mOnPreparedListener, cleared by stopPlay.
     */
    private Boolean  isPreparedPlay = false;
    private CommonRadioPlayer mCommonRadioPlayer = CommonRadioPlayer.getInstance();
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.view_jgzx_play, container, false);
	app = (RadioApplication) getActivity().getApplication();
	// initView must run first: the listeners, handlers and initUpdate all use the views it binds.
	initView(view);
	initClickListerByView(inflater);
	// initHandler must come before initUpdate, since the timer's first tick runs at once and posts
	// to mUpdataTextHandler, and autoplay uses VOICE_ADDRESS, which is set here.
	initHandler();
	initUpdate();
	mIsViewShow = true;
	return view;
    }

    /**
     * Timer period. Combined with the counter limit of 35, a program refresh happens on the 37th
     * tick: the first at 36 × 1.5 = 54 s, then every 37 × 1.5 = 55.5 s.
     */
    private final static int UPDATATEXT_UPDATE_MINLLIS = 1500;// 1.5秒刷新
    private Timer refushMessagetimer = new Timer();
    /**
     * Tick counter touched only on the timer thread; reset to 0 when it passes 35.
     */
    private int mUpDataProssMultiple = 0;
    /**
     * Ticker position; the main-thread handler advances it after showing a message, and updateChat
     * wraps it to 0 when it runs past the list.
     */
    private int currentMessageIndex = 0;
    public String TAG = TrafficRadioPlayerUnifyFragment.class.getName();
    public String UMTAG = "交广在线";
    /**
     * Both codes are 1, matching the what == 1 checks in the handlers they are sent to.
     */
    public int GET_NEW_MESG_SUC = 1;
    public int GET_ReviewsInfo = 1;

	/**
	 * Replaced wholesale on each successful sync; while it is empty the ticker shows nothing.
	 */
	private List<ChatMessage> messageFilter = new ArrayList<ChatMessage>();
	/**
	 * Overwritten in initHandler with app.getVoiceAddress(), before any play tap can use it.
	 */
	public String VOICE_ADDRESS = "http://s.anyradio.cn/10.144.85.187/radios/100642/index_100642.m3u8";
	/**
	 * Syncs the play icon and the half-cover image with the current VideoView state, then starts
	 * the message pull and ticker. Autoplay fires through btnPlay.performClick, so it takes the
	 * same path as a tap, and only when getSettingAutoPlay is 1, nothing has paused or stopped by
	 * hand in this process, and the view is not already playing.
	 */
	private void initUpdate() {
		btnPlayAdBtn.setImageResource(R.drawable.live_play_bg);
		TrafficRadioPlayerUnify.setZXADImage(btnPlayAdBtn);
		if( mVideoView.isPlaying()){
			btnPlay.setImageResource(R.drawable.pause_stop);
			mHalf_image.setVisibility(View.GONE);
			
		}else {
			btnPlay.setImageResource(R.drawable.pause_play);
			mHalf_image.setVisibility(View.VISIBLE);
			
		}
		refreshPullNewMessage();
		scheduleMessageTimer();
		if((app.getSettingAutoPlay() == 1)&& (isStopByHand == 0) && !mVideoView.isPlaying()){
			btnPlay.performClick();
		}
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so a fresh one is created; cancelling
	 * first also keeps onCreateView and the onResume that follows from leaving two timers running.
	 * The task runs on the timer's thread, so all UI work goes through the handlers.
	 */
	private void scheduleMessageTimer() {
		refushMessagetimer.cancel();
		refushMessagetimer = new Timer();
		refushMessagetimer.schedule(new TimerTask() {
			public void run() {
				updateChat(messageFilter);
				if (mUpDataProssMultiple > 35) {
					mUpDataProssMultiple = 0;
					Message msg = new Message();
					msg.what = GET_NEW_MESG_SUC;
					mHandler.sendMessage(msg);
				} else {
					++mUpDataProssMultiple;
				}
			}
		}, 0, UPDATATEXT_UPDATE_MINLLIS);
	}
    private void initHandler() {

	// Shows the error toast posted by showToast; returning false leaves the message unconsumed.
	handler = new Handler(getActivity().getMainLooper(), new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
		    ToastHolder.showErrorToast((String) msg.obj);
		}
		return false;
	    }
	});
	VOICE_ADDRESS = app.getVoiceAddress();
	// Fed by the timer every 37th tick: it re-animates the ring to the program's current time
	// progress, then reloads the program. Exceptions from upDataProgram are swallowed so a failed
	// refresh cannot crash the main thread.
	mHandler = new Handler(getActivity().getMainLooper(), new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message newMsg) {
		if (newMsg.what == 1) {
		    
	    	if (activeProgram != null) {
	    		
	    	    ProgramHelper.animate(mHoloCircularProgressBar, null, ProgramHelper.getCurrentTimeProgress(activeProgram), 1000);

	    	}
		    try {
			upDataProgram();
		    } catch (Exception e) {
		    }
		}
		return false;
	    }
	});
	
	// Shows the ticker message and advances the index so the next tick shows the next one. DJ
	// senders get a fixed icon and others their portrait; a null sender keeps whatever icon was
	// shown before.
	mUpdataTextHandler = new Handler(getActivity().getMainLooper(), new Handler.Callback() {

		    @Override
		    public boolean handleMessage(Message newMsg) {
			if (newMsg.what == 1) {
				currentMessageIndex = currentMessageIndex + 1;
				ChatMessage showItemMessage = (ChatMessage) newMsg.obj;
				tvNewMessage.setText(showItemMessage.getContent());
				if(showItemMessage.getSender() != null){
				    if( UserTypeHolder.isDJPublic(showItemMessage.getSender())){
					newMessageIcon.setImageResource(R.drawable.ic_photo_dj);
				    } else {
				        ImageLoaderHolder.displayImage4RoundHead(showItemMessage.getSender().getPortrait(),
										newMessageIcon);
				    }
					}
				

		    }
		    return false;
		}
	    });
	// Stores the review result posted by getReviewsInfo and writes its bad and good counts; a null
	// result or null rst leaves the numbers untouched.
	mUpdataReviewsHandler = new Handler(getActivity().getMainLooper(), new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message newMsg) {
		if (newMsg.what == 1) {
			mReviewsInfoResult = (ReviewsInfoResult) newMsg.obj;
			if(mReviewsInfoResult != null &&mReviewsInfoResult.getRst() != null){
			mPro_tread_num.setText(mReviewsInfoResult.getRst().getBad_count()+"");
			mPro_praise_num.setText(mReviewsInfoResult.getRst().getGood_count()+"");
			}
		}
		return false;
	    }
	});

    }
    
    /**
     * Binds every view this fragment touches; initVideoView may then replace mVideoView with the
     * shared player's view.
     */
    private void initView(View view) {

	mProgromDjName = (TextView) view.findViewById(R.id.progrom_dj_name);
	tvTitle = (TextView) view.findViewById(R.id.title_bar);
	mHalf_image = (ImageView) view.findViewById(R.id.corver_ad_half_image);
	mHoloCircularProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.holoCircularProgressBar);
	mHoloCircularProgressBar.setMarkerProgress(1.0f);
	pbLoading = (ProgressBar) view.findViewById(R.id.pb_play_waiting);
	btnPlay = (ImageButton) view.findViewById(R.id.btn_play);
	btnPlayAdBtn = (ImageView) view.findViewById(R.id.paly_ad_btn);
	tvNewMessage = (TextView) view.findViewById(R.id.online_message_count);
	newMessageIcon = (RoundImageView) view.findViewById(R.id.online_author_photo);
	play_tolist_btn = (ImageView) view.findViewById(R.id.play_tolist_btn);
	play_toshake_btn = (ImageView) view.findViewById(R.id.play_toshake_btn);
	btnFlower = (ImageView) view.findViewById(R.id.play_flower_btn);
	play_toclock_btn = (ImageView) view.findViewById(R.id.play_toclock_btn);
	play_praise_btn = (ImageView) view.findViewById(R.id.play_praise_btn);
	play_tread_btn = (ImageView) view.findViewById(R.id.play_tread_btn);

	mPro_tread_num = (TextView) view.findViewById(R.id.pro_tread_num);
	mPro_praise_num = (TextView) view.findViewById(R.id.pro_praise_num);
	
	mVideoView = (VideoView) view.findViewById(R.id.vitamio_videoView);
	initVideoView();

    }

    private void initVideoView() {
    	
		 // When the shared player is already set up in live mode, its VideoView is adopted, so a
		 // stream started by an earlier fragment is controlled here instead of the layout's fresh
		 // view.
		 if(mCommonRadioPlayer.isInitialized() && mCommonRadioPlayer.isLivePlayFlag()){
			 mVideoView = mCommonRadioPlayer.getPlayer();
		} 
		MediaController mMediaController = new MediaController(getActivity());
		mMediaController.hide();
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
            public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
		mVideoView.setOnPreparedListener(mOnPreparedListener);
    	mVideoView.setOnCompletionListener(mOnCompletionListener);
    	mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
    	mVideoView.setOnInfoListener(mOnInfoListener);
    }

	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent){
		}
	};
	MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		
		// Only the end of buffering matters: the spinner is hidden and the icons are refreshed.
		// Returning true marks the info as handled.
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				stopLoading();
				setPlayBgSelector();
				break;
			default:
				break;
			}
			return true;
		}
	};

	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
		}
	};
	/**
	 * Once prepared, this view is handed to the shared player with flag 9. isPreparedPlay stops
	 * later play taps from setting the stream path again, until stopPlay releases the stream.
	 */
	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			stopLoading();
			mCommonRadioPlayer.setPlayer(mVideoView);
			mCommonRadioPlayer.setRADIO_FLAR(9);
			isPreparedPlay = true;
		}
	};
    
	/**
	 * Ad image that doubles as a second play button.
	 */
	private ImageView btnPlayAdBtn;

	private HoloCircularProgressBar mHoloCircularProgressBar;

	protected ProgressBar pbLoading;

    /**
     * The inflater is kept for the DJ-name popup, which inflates its own layout.
     */
    private void initClickListerByView(final LayoutInflater inflater) {
	btnPlay.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			if (v == btnPlay) {
				playViewClick();
		    }
		}
	});

	btnPlayAdBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (v == btnPlayAdBtn) {
			playViewClick();
		}
	    }
	});
	// Tapping the message ticker opens the chat screen.
	tvNewMessage.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		startActivity(intent);
	    }
	});
	
	play_tolist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), TrafficRadioReplayProgramActivity.class);
				getActivity().startActivity(intent);
			}
		});
	play_toshake_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), TrafficRadioCommand.class);
				startActivity(intent);
			}
		});
	play_toclock_btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
	    	TrafficRadioPlayerUnify.setPlayDurationPop(getActivity(),
						play_toclock_btn);
	    }
	});

	// Praise sends type "1" and tread sends type "2"; both need a loaded program and a logged-in
	// user.
	play_praise_btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (activeProgram != null) {
		    if (!UserTypeHolder.isLogin()) {
			UserTypeHolder.gotoLogin(getActivity());
		    } else {
		    	sendPrizeToProgram(activeProgram.getId(), "1");
		    }
		} else {
				ToastHolder.showErrorToast("当前没有节目播放！");
		}

	    }
	});
	play_tread_btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (activeProgram != null) {
		    if (!UserTypeHolder.isLogin()) {
			UserTypeHolder.gotoLogin(getActivity());
		    } else {
		    	sendPrizeToProgram(activeProgram.getId(), "2");
		    }
		} else {
				ToastHolder.showErrorToast("当前没有节目播放！");
		}

	    }
	});
	btnFlower.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (activeProgram != null) {
		    if (!UserTypeHolder.isLogin()) {
			UserTypeHolder.gotoLogin(getActivity());
		    } else if ((ProgramHelper.getLeftTime(activeProgram) < 3)
			    || ((ProgramHelper.getOpenTime(activeProgram) > 0) && (ProgramHelper.getOpenTime(activeProgram) < 3))) {
				ToastHolder.showErrorToast("不是当前播放节目");
		    } else {
		    	// Aborts only when the reviews were loaded and list no DJ; if nothing was loaded
		    	// yet (null result or rst), the dialog still opens.
		    	if((mReviewsInfoResult != null && mReviewsInfoResult.getRst() != null) && (mReviewsInfoResult.getRst()
							.getDjGreats().size() <= 0)){
				    	ToastHolder.showErrorToast("获取节目信息失败");
				    	return;
				    	}
				// The flower button's screen position is passed on so the dialog can place itself
				// next to it.
				int[] location = new int[2];
				btnFlower.getLocationOnScreen(location);
				TrafficRadioPopDialogFragment mUserPanelDialogFragment = new TrafficRadioPopDialogFragment();
				mUserPanelDialogFragment.setmReviewsInfoResult(mReviewsInfoResult);
				mUserPanelDialogFragment.newInstance("1",location[0] ,location[1], activeProgram);
				// The dialog is shown only while the main activity reports a valid view.
				if (MainActivity.getInstance() != null && MainActivity.getInstance().isViewValidated()) {
				    mUserPanelDialogFragment.show(getFragmentManager(), "mUserPanelDialogFragment");
				}
				
			}
		} else {
				ToastHolder.showErrorToast("当前没有节目播放");
		}

	    }
	});
	// Tapping the DJ name opens a popup for the active program, with this fragment passed as its
	// owner.
	mProgromDjName.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
			if ((activeProgram != null)) {
			PopupWindwFlower mPopupWindwFlower = new PopupWindwFlower();
			mPopupWindwFlower.setActiveProgram(activeProgram);
			mPopupWindwFlower.initListDirPopupWindw(getActivity(), inflater, mProgromDjName,
					 self);
		} else {
			ToastHolder.showErrorToast("当前没有节目播放！交广领航提醒您早点休息！");
		}

	    }
	});
    }


	/** 播放按钮点击动作
	 */
	private void playViewClick() {
		// When getSettingWIFIPlay is 0 and NetworkType reports false, a network-setting dialog is
		// shown instead of any play or pause.
		if (app.getSettingWIFIPlay() == 0 && !app.NetworkType()) {
			TrafficRadioPlayerUnify.showSetNet(getChildFragmentManager());
		} else {
			// A running spoken broadcast is stopped first, and its flag cleared, so it does not
			// play over the radio; failures while stopping it are ignored.
			if (TrafficGroundFragment.isBroadCast()) {
				try {
					app.getSpeakTool().stop();
				} catch (Exception e1) {
				}
				TrafficGroundFragment.isShowBroadCast = false;
			}
			// Acts as a toggle: playing pauses, otherwise it starts or resumes.
			if (mVideoView.isPlaying()) {
				pausePlay();
				isClickForPlay = false;
			} else {
				// Before the first prepare, and after a stop, any shared player in back-play mode
				// is released and the live path is set. Otherwise start() only resumes the stream.
				if(!isPreparedPlay) {
					singalPlay();
					mVideoView.setVideoPath(VOICE_ADDRESS);
				}
				startPlay();
				isClickForPlay = true;
			}
			// isClickForPlay is set before this call so the button already shows stop while the
			// stream is still buffering.
			setPlayBgSelector();
		}
	}
	
	private Boolean  isClickForPlay = false;

	/**
	 * Picks the icons from isPlaying, then lets a user's play tap win. Example: right after a tap,
	 * isPlaying is still false, so the play icon is set, then replaced by the stop icon because
	 * isClickForPlay is true. That override is applied even when mIsViewShow is false.
	 */
	private void setPlayBgSelector() {
			if (mVideoView.isPlaying()) {
				stopLoading();
				if(mIsViewShow){
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setImageResource(R.drawable.pause_stop);
				mHalf_image.setVisibility(View.GONE);
				}
			}else {
				if(mIsViewShow){
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setImageResource(R.drawable.pause_play);
				mHalf_image.setVisibility(View.VISIBLE);
				}
			}if(isClickForPlay){
				btnPlay.setVisibility(View.VISIBLE);
				btnPlay.setImageResource(R.drawable.pause_stop);
				mHalf_image.setVisibility(View.GONE);
			}
	}
	
	  private void startLoading() {
		  pbLoading.setVisibility(View.VISIBLE);
	    }
	    private void stopLoading() {
	    	pbLoading.setVisibility(View.GONE);
	    }

    /**
     * The VideoView is looked up again and initVideoView rerun, so the listeners are re-attached
     * and the shared live player may be adopted again after returning to this screen. The guide
     * picture is shown once per install, and showProgram reloads the program and its reviews.
     */
    @Override
    public void onResume() {
	isForeground = true;
	mIsViewShow = true;
	scheduleMessageTimer();
	
	mVideoView = (VideoView) view.findViewById(R.id.vitamio_videoView);
	initVideoView();
	MobclickAgent.onPageStart(UMTAG);
	super.onResume();
	if( mVideoView.isPlaying()){
		btnPlay.setImageResource(R.drawable.pause_stop);
	}else {
		btnPlay.setImageResource(R.drawable.pause_play);
	}
	if (GenerallyHolder.isFirstTimeRunningZXJL(getActivity())) {
	    GraphicUtils.showFullScreenPic(R.raw.zb_guid, new EventDialogFragment.DialogEventListener() {
		
		@Override
		public void onOpened() {
		}

		@Override
		public void onClose() {
		}
	    }, getChildFragmentManager());
	    GenerallyHolder.setFirstTimeRunningZXJL(getActivity());
	}

 	showProgram();
    }

    /**
     * Stops the ticker while hidden; onResume schedules a new timer.
     */
    @Override
    public void onPause() {
	MobclickAgent.onPageEnd(UMTAG);
	isForeground = false;
	refushMessagetimer.cancel();
	super.onPause();
    }

    @Override
    public void onStop() {
	mIsViewShow = false;
	refushMessagetimer.cancel();
	super.onStop();
    }

    @Override
    public void onDestroyView() {
	mIsViewShow = false;
	refushMessagetimer.cancel();
	super.onDestroyView();
    }

    @Override
    public void onDestroy() {
	mIsViewShow = false;
	super.onDestroy();
    }
    

    /**
     * Loads the current program off the main thread; when a persistence exists the handler always
     * runs, and on the main looper it animates the ring, fetches reviews and fills the title and
     * DJ names. If persistence returns null, the previous activeProgram is kept. The getView check
     * skips the UI work if the view is gone by then.
     */
    protected void showProgram() {
	Handler handler = new Handler(self.getActivity().getMainLooper(), new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
		    if ((self.getView() != null) && (activeProgram != null)) {
			if (activeProgram != null) {
			    ProgramHelper.animate(mHoloCircularProgressBar, null,
				    ProgramHelper.getCurrentTimeProgress(activeProgram), 1000);

			}
			getReviewsInfo(activeProgram.getId());
			tvTitle.setText(activeProgram.getName());
			mProgromDjName.setText(ProgramHelper.formatProgramDjsName(activeProgram));
		    }
		}
		return false;
	    }
	});

	new AsyncTask<Object, Object, Boolean>() {

	    @Override
	    protected Boolean doInBackground(Object... arg0) {
		if (persistence != null) {
		    curProgram = persistence.getCurrentProgram();
		    if(curProgram != null){
		    	activeProgram = curProgram;
		    }
		    return true;
		}
		return false;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
		if (result) {
		    Message msg = new Message();
		    msg.what = 1;
		    handler.sendMessage(msg);
		}
	    }
	}.execute();
    }

    /**
     * Unlike showProgram, this posts only when the program changed (ids differ) or was loaded for
     * the first time, and it refreshes just the title and DJ names, not the ring or reviews.
     * Handler() binds to the calling thread's looper, which is the main one when called from
     * mHandler.
     */
    protected void upDataProgram() {
	Handler handler = new Handler(new Handler.Callback() {

	    @Override
	    public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
		    if ((self.getView() != null) && activeProgram != null) {
			tvTitle.setText(activeProgram.getName());
			mProgromDjName.setText(ProgramHelper.formatProgramDjsName(activeProgram));
		    }

		}
		return false;
	    }
	});

	new AsyncTask<Object, Object, Boolean>() {

	    @Override
	    protected Boolean doInBackground(Object... arg0) {
		if (persistence != null) {
		    curProgram = persistence.getCurrentProgram();
		    if ((curProgram != null) && (activeProgram != null)) {
			if (activeProgram.getId() != curProgram.getId()) {
			    activeProgram = curProgram;
			    return true;
			}
		    } else if (curProgram != null) {
			activeProgram = curProgram;
			return true;
		    }
		}
		return false;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
		if (result) {
		    Message msg = new Message();
		    msg.what = 1;
		    handler.sendMessage(msg);
		}
	    }
	}.execute();
    }
    /**
     * Static, so a hand pause or stop suppresses autoplay in initUpdate for every later instance
     * in this process; nothing here sets it back to 0.
     */
    private static int isStopByHand = 0;
	/**
	 * Shows the spinner before start(); it is hidden again by onPrepared or by the end of
	 * buffering.
	 */
	public void startPlay() {
		if (app.getSettingWIFIPlay() == 0 && !app.NetworkType()) {
		TrafficRadioPlayerUnify.showSetNet(getFragmentManager());
		} else{
			// 开始缓冲
			startLoading();
			// 开始播放
			mVideoView.start();
		}
	}

	/**
	 * Keeps the stream prepared, so the next tap resumes with start() and does not set the path
	 * again.
	 */
	public void pausePlay() {
		// 暂停播放
		mVideoView.pause();
		isStopByHand = 1;
	}

	/**
	 * Clearing isPreparedPlay makes the next play tap release any back-play and set the path anew.
	 */
	public void stopPlay() {
		// 停止播放
			mVideoView.stopPlayback();
			isStopByHand = 1;
			isPreparedPlay = false;
	}
	
    /**
     * Runs only with a logged-in authority. On success a non-empty batch is run through
     * getMessageFilter and replaces messageFilter; on failure or an empty batch the old list
     * stays.
     */
    private void refreshPullNewMessage() {
    	if (RadioApplication.getAuthority() != null) {
    		new ChatMessageSyncHandler(new ChatMessageSyncListener() {
    		@Override
    		public void syncChatMessageSuccess(int ret, ChatMessageResult mChatMessageResult) {
    		if (mChatMessageResult != null) {
    		List<ChatMessage> messages = mChatMessageResult.getChatMsgs();
    		if (messages != null && !messages.isEmpty() && messages.size()>0) {
    			messageFilter = TrafficRadioPlayerUnify.getMessageFilter(messages);
    		}
    	}
    }
    
	@Override
	public void syncChatMessageFailed(int errorcode, int arg1) {
		}}).sync(
					RadioApplication.getAuthority().getUid(),
					"HN0001",
					System.currentTimeMillis()+ 604800000L, // seven days ahead
					0, TrafficRadioPlayerUnify.MOST_NEW_NESG);
		}
	}
    /**
     * Needs a logged-in authority and an attached activity. A ret of 0 is parsed as JSON and
     * posted to mUpdataReviewsHandler; failures are ignored and the old counts stay.
     */
    private void getReviewsInfo(String pid) {
    	if (RadioApplication.getAuthority() != null &&   getActivity() != null) {
    		GetReviewsInfoHandler mGetReviewsInfoHandler = new GetReviewsInfoHandler(
					new CommonGeneralListener<String>() {
						@Override
						public void onFailed(int errorcode, String msg) {
						}
						@Override
						public void onSuccess(int ret, String msg, String res) {
							if (ret == 0) {
								Gson gson = new Gson();
								mReviewsInfoResult = gson.fromJson(res,ReviewsInfoResult.class);
								if(mReviewsInfoResult != null ){
								Message msgReviews = new Message();
								msgReviews.what = GET_ReviewsInfo;
								msgReviews.obj = mReviewsInfoResult;
								mUpdataReviewsHandler.sendMessage(msgReviews);
								}
							}
						}
					}, getActivity().getMainLooper());
		mGetReviewsInfoHandler.GetReviewsInfo(pid);
		}
    }
    
	/**
	 * Runs on the timer thread and only posts, so the TextView is touched on the main thread.
	 * Example: with 3 messages and index 3, the index wraps to 0 and the first message is posted;
	 * the handler then moves it to 1.
	 */
	private void updateChat(List<ChatMessage> newMessageList) {
		if (newMessageList != null && !newMessageList.isEmpty() && newMessageList.size()>0) {
			if (currentMessageIndex < newMessageList.size()) {
				Message msg = new Message();
				msg.what = GET_NEW_MESG_SUC;
				msg.obj = newMessageList.get(currentMessageIndex);
				mUpdataTextHandler.sendMessage(msg);
			} else {
				currentMessageIndex = 0;
				Message msg = new Message();
				msg.what = GET_NEW_MESG_SUC;
				msg.obj = newMessageList.get(currentMessageIndex);
				mUpdataTextHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * On error code 0 the button lights up, slides, and shows the last loaded count plus one, e.g.
	 * good_count 12 shows 13; repeated successes still show 13 because the stored count is not
	 * refetched. Codes 3010 and 3022 get their own toasts, and anything else gets a generic
	 * failure.
	 */
	private void sendPrizeToProgram(String mProgramId, final String type) {
			SendProgramFlowerHandler mSendProgramFlowerHandler = new SendProgramFlowerHandler(
					new CommonGeneralListener<String>() {
						@Override
						public void onFailed(int errorcode, String msg) {
							ToastHolder.showErrorToast("操作失败,请重试！");
							
						}

						@Override
						public void onSuccess(int ret, String msg, String res) {
							if (ret == 0) {
								if(res != null && res.length() > 0){
								Gson gson = new Gson();
								mReviewsResult = gson.fromJson(res , ReviewsResult.class);
								if(mReviewsResult.getError().getCode() == 0){
                                    if(type == "1"){
                                        play_praise_btn.setImageResource(R.drawable.praise_light);
                                    	TrafficRadioPlayerUnify.slideview(0f, -20f, play_praise_btn,1,play_praise_btn);
                                    	 if(mReviewsInfoResult != null && mReviewsInfoResult.getRst() != null){
                                    	 mPro_praise_num.setText((mReviewsInfoResult.getRst().getGood_count()+1)+"");
                                    	 }
                                    }else if(type == "2"){
                                        play_tread_btn.setImageResource(R.drawable.tread_ight);
                                    	TrafficRadioPlayerUnify.slideview(0f, -20f, play_tread_btn,2,play_tread_btn);
	                                    if(mReviewsInfoResult != null && mReviewsInfoResult.getRst() != null){
	                                    mPro_tread_num.setText((mReviewsInfoResult.getRst().getBad_count()+1)+"");
	                                    }
                                    }
								}else if(mReviewsResult.getError().getCode() == 3010){
									ToastHolder.showErrorToast("操作太频繁，稍后再重试");
								}else if(mReviewsResult.getError().getCode() == 3022){
									ToastHolder.showErrorToast("不是当前节目");
								}else {
									ToastHolder.showErrorToast("操作失败,请重试！");
								}
								}
							}
						}
					}, getActivity().getMainLooper());
			// The user id comes from UserTypeHolder, which is why every caller checks for login
			// first.
			mSendProgramFlowerHandler.SendProgramFlower(mProgramId, UserTypeHolder.getMyUserInfo().getDetail().getUid(), type);
	}
	/**
	 * Releases the shared player only when it is in back-play mode and playing, so the replay
	 * stream stops before the live path is set.
	 */
	private void singalPlay() {
    	    if(mCommonRadioPlayer.getPlayer() != null&&mCommonRadioPlayer.isBackPlayFlag()&& mCommonRadioPlayer.isPlaying()){
    	    	mCommonRadioPlayer.releasePlayer();
    	    }
	}

}
