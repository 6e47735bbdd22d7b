/*
 * Hosts a chat screen with an embedded Vitamio live-video player above it. The chat work is handed
 * to a ChatControlActivity helper, which receives the inflated layout and is forwarded resume,
 * pause and destroy. onCreate inflates the layout, and initChatView then wires views, player
 * listeners, gestures, volume and a broadcast receiver in a fixed order. Playback state lives in
 * several flags (isPreparedPlay, isClickForPlay, isPauseByBoard, isPlayBack) that play(), the
 * player callbacks and the lifecycle methods all read and write. The music-stream volume captured
 * at start is restored in onDestroy.
 */
package com.drarazo.jglh.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.action.ActionDetailNoTiActivity;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.jgzx.FullScreenVadioActivity;
import com.drarazo.jglh.jgzx.TrafficRadioPlayerUnifyFragment;
import com.drarazo.jglh.jgzx.common.CommonRadioPlayer;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.setting.ShareCommon;
import com.drarazo.jglh.traffic.TrafficGroundFragment;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.jglh.widget.CircleProgress;
import com.drarazo.protocol.HttpProtocol;
import com.drarazo.pta.R;
import com.umeng.analytics.MobclickAgent;
import com.valnotor.codec.CompAudioPlayer;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class ChatActivity extends FragmentActivity {

    /**
     * Set true at the end of initChatView and false in onDestroy, so it marks the span in which
     * the views are inflated and wired.
     */
    private boolean isViewValidated = false;

    public boolean isViewValidated() {
        return isViewValidated;
    }

    public void setViewValidated(boolean isViewValidated) {
        this.isViewValidated = isViewValidated;
    }

    /**
     * Broadcast actions that pause or resume the video from elsewhere; they are registered with
     * "newChatMsgCom" in registerNewChatBoradcastReceiver.
     */
    public final static String PAUSE_VADIO_BOARD = "PAUSE_VADIO";
    public final static String START_VADIO_BOARD = "START_VADIO";

    public static String TAG = ChatActivity.class.getSimpleName();
    public static String UMTAG = "互动交流";

    /**
     * Set in onCreate and cleared in onDestroy; used as the Context for inflation, keyboard
     * collapsing and popups, and null outside that span.
     */
    public static ChatActivity instance = null;

    private View ChatActivityLayout;

    private ChatControlActivity mChatControlActivity;

    private TextView mPri_chat_msg_wor;

    private RadioApplication app;
    private GestureDetector mGestureDetector;
    private CircleProgress mLoadView;
    private ImageButton mPlayBtn;
    private ImageButton mVolumeBtn, mFullScreenBtn;
    private ImageButton mShareBtn, mSendPrizeBtn;
    private AudioManager mAudioManager;

    /**
     * mInitVolume holds the music-stream level at start, which renewVolume restores on destroy;
     * mCurrVolume holds the level before a mute so that toggleVolume can bring it back.
     */
    private int mCurrVolume, mInitVolume;

    /**
     * Shared radio player; checkPrepeearForPlay releases it before video starts, so the two don't
     * play at the same time.
     */
    private CommonRadioPlayer player = CommonRadioPlayer.getInstance();

    private Handler mHandler;

    private VideoView mVideoView;
    private boolean wasLoadingShow = false;
    private ListView listView;

    /**
     * Set by playySet and cleared in onPrepared once the start-up UI changes are applied.
     */
    private Boolean isClickForPlay = false;
    /**
     * True after onPrepared; cleared whenever playback is stopped, so the next playySet sets the
     * video path again.
     */
    private Boolean isPreparedPlay = false;

    // 声明一个布尔变量用以标识视频是否需要在板上继续播放
    private Boolean isPauseByBoard = false;

    /**
     * Captured in onPause so that onResume can restart a video that was playing.
     */
    private Boolean isPlayBack = false;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        // Kept in a field because mChatControlActivity.initUI is given this same view later in
        // initChatView.
        ChatActivityLayout = LayoutInflater.from(instance).inflate(R.layout.fm_subject_interactive2, null);
        setContentView(ChatActivityLayout);
        app = (RadioApplication) getApplication();

        initChatView();
    }

    /**
     * Handles three actions. "newChatMsgCom" shows the unread banner, and a click on it opens the
     * session list and hides it again. PAUSE acts only while the video plays; START acts only
     * while it is stopped and was paused by an earlier PAUSE. Both call play(), which toggles, so
     * a START with no earlier PAUSE does nothing. Any exception, such as one from a null action,
     * is swallowed.
     */
    private BroadcastReceiver mNewChatBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("newChatMsgCom")) {
                    mPri_chat_msg_wor.setVisibility(View.VISIBLE);
                    mPri_chat_msg_wor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatCommonHelper.toSessionListChat(getSupportFragmentManager());
                            mPri_chat_msg_wor.setVisibility(View.GONE);
                        }
                    });
                }
                if (action.equals(START_VADIO_BOARD) && !mVideoView.isPlaying() && isPauseByBoard) {
                    isPauseByBoard = false;
                    play();
                }
                if (action.equals(PAUSE_VADIO_BOARD) && mVideoView.isPlaying()) {
                    isPauseByBoard = true;
                    play();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Order matters. initView finds the buttons and the video view, initListener then sets the
     * player callbacks, and initData creates mHandler and mGestureDetector, which the touch and
     * play handlers use. The receiver is registered here, once per activity.
     */
    private void initChatView() {
        mChatControlActivity = new ChatControlActivity(this);
        initView();
        initListener();
        initData();

        initVolume();
        registerNewChatBoradcastReceiver();
        isViewValidated = true;

        // Touching the chat list hides the soft keyboard; returning false leaves scrolling and
        // item touches to the list.
        listView = (ListView) findViewById(R.id.interactive_listView);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.collapseSoftInputMethod(instance);
                return false;
            }
        });

        // Stops playback before finishing, as onKeyDown does for the hardware back key.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.collapseSoftInputMethod(instance);

                mVideoView.stopPlayback();
                finish();
            }
        });

        // Needs a logged-in user; otherwise it opens the login flow. When logged in, the popup is
        // anchored to this same button.
        findViewById(R.id.btn_room_flower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserTypeHolder.isLogin())
                    UserTypeHolder.gotoLogin(instance);
                else {
                    ChatPopFragment mChatPopFragment = new ChatPopFragment();
                    mChatPopFragment.initPopupWindw(instance, LayoutInflater.from(instance), findViewById(R.id.btn_room_flower));
                }

            }
        });
        // The banner starts hidden and only the "newChatMsgCom" broadcast shows it.
        mPri_chat_msg_wor = (TextView) findViewById(R.id.pri_chat_msg_wor);
        mPri_chat_msg_wor.setVisibility(View.GONE);
        
        if (null != mChatControlActivity) {
            mChatControlActivity.initUI(ChatActivityLayout);
        }
    }

    /**
     * When video was playing at pause, play() starts it again; onPause cleared isPreparedPlay, so
     * playySet sets the path afresh. Otherwise setPlayBgSelector only shows the play button over
     * the opaque background.
     */
    @Override
    public void onResume() {
        MobclickAgent.onPageStart(UMTAG);
        if (isPlayBack) {
            mVideoView.getBackground().setAlpha(255);
            play();
        } else {
            mVideoView.getBackground().setAlpha(255);
            setPlayBgSelector();
        }
        super.onResume();
        if (null != mChatControlActivity) {
            mChatControlActivity.onResume();
        }
    }
    
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(UMTAG);
        // Read before stopPlayback, since isPlaying reports false once playback is stopped.
        isPlayBack = mVideoView.isPlaying();
        isPreparedPlay = false;
        mVideoView.stopPlayback();
        super.onPause();
        if (null != mChatControlActivity) {
            mChatControlActivity.onPause();
        }
        
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Teardown order: stop the chat sync, stop the audio player, restore the volume, stop the
     * video, then drop references and unregister the receiver.
     */
    public void onDestroy() {
        if (null != mChatControlActivity) {
            mChatControlActivity.cancelSync();
        }

        KeyboardUtil.collapseSoftInputMethod(instance);

        CompAudioPlayer.getInstance().stop();
        
        // renewVolume uses mAudioManager, so it has to run before that field is set to null below.
        renewVolume();

        mVideoView.stopPlayback();
        
        mVideoView = null;
        mGestureDetector = null;
        mLoadView = null;
        mAudioManager = null;

        isViewValidated = false;
        
        instance = null;
        if (null != mNewChatBroadcastReceiver) {
            unregisterReceiver(mNewChatBroadcastReceiver);
        }

        mChatControlActivity.onDestroyView();
        mChatControlActivity = null;
        
        super.onDestroy();

    }

    
    /**
     * Request 131 returns a picture path: under "SelectPhotoPath" with RESULT_OK, or under
     * "SelectPhotoPathCam" with result code 1001. Either way it is sent as an image message, and
     * exceptions such as missing extras are swallowed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 131) {
                if (resultCode == RESULT_OK) {
                    if (data != null && null != mChatControlActivity) {
                        Bundle b = data.getExtras();
                        String path = b.getString("SelectPhotoPath");
                        setUserPortrait(path);
                    }
                } else if (requestCode == 131 && resultCode == 1001) {
                    if (data != null && null != mChatControlActivity) {
                        Bundle b = data.getExtras();
                        String path = b.getString("SelectPhotoPathCam");
                        setUserPortrait(path);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sending runs on a new background thread rather than the UI thread.
     */
    protected void setUserPortrait(String path) {
        SendMessageThread m = new SendMessageThread(path);
        new Thread(m).start();
    }

    class SendMessageThread implements Runnable {
        private String path;

        public SendMessageThread(String tpath) {
            path = tpath;
        }

        @Override
        public void run() {
            // 2: image message
            mChatControlActivity.sendChatMessage(2, path);
        }
    }

    /**
     * Called once from initChatView; onDestroy unregisters the receiver.
     */
    public void registerNewChatBoradcastReceiver() {
        IntentFilter chatIntentFilter = new IntentFilter();
        chatIntentFilter.addAction("newChatMsgCom");
        chatIntentFilter.addAction(PAUSE_VADIO_BOARD);
        chatIntentFilter.addAction(START_VADIO_BOARD);
        registerReceiver(mNewChatBroadcastReceiver, chatIntentFilter);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        mVideoView = (VideoView) findViewById(R.id.vitamio_videoView);
        mVolumeBtn = (ImageButton) findViewById(R.id.vadio_selence_voice);
        mFullScreenBtn = (ImageButton) findViewById(R.id.vadio_fullscreen);
        mPlayBtn = (ImageButton) findViewById(R.id.vadio_play);
        mShareBtn = (ImageButton) findViewById(R.id.vadio_share_voice);
        mSendPrizeBtn = (ImageButton) findViewById(R.id.chat_prize_dj);
        mLoadView = (CircleProgress) findViewById(R.id.vadio_loading);
        mLoadView.incrementProgress(36);
        initVideoView();

        // Sets speed and layout on prepare; initListener runs later and sets mOnPreparedListener
        // on the same view.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mVideoView.setVideoLayout(1, 0);
            }
        });

        // Every touch goes to the gesture detector. Any action except ACTION_UP cancels the
        // pending auto-hide, so the controls stay while a finger is down. Returning true consumes
        // all touches on the video.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    cancelHideControlLayout();
                }
                return true;
            }
        });
        mVolumeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleVolume();
            }
        });

        mFullScreenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play();
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                shareApp();
            }
        });

        mSendPrizeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                toPrizeWeb();
            }
        });
    }

    private void initVideoView() {
        mVideoView.requestFocus();
        int vadioType = 16;
        mVideoView.setVideoQuality(vadioType);
        // Alpha 255 shows the placeholder background over the video area; setPlayBgSelector and
        // mOnPreparedListener drop it to 0 once playing.
        mVideoView.getBackground().setAlpha(255);
        MediaController mMediaController = new MediaController(instance);
        mMediaController.hide();
    }

    public void initListener() {
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
    }

    public void initData() {
        // Created here, before anything calls HideControlLayoutDelay or cancelHideControlLayout,
        // both of which need it.
        mHandler = new Handler();
        initGestures();
        setCurrPlayVideo();
    }

    private void initGestures() {
        mGestureDetector = new GestureDetector(instance, mOnGestureListener);
    }

    private void showContralBtn() {
        isShowContralBtn(true);
    }

    private void hindContralBtn() {
        isShowContralBtn(false);
    }

    /**
     * Shows or hides the play, volume, share and fullscreen buttons as a group; the prize button
     * is left alone.
     */
    private void isShowContralBtn(Boolean isShow) {
        if (isShow) {
            mPlayBtn.setVisibility(View.VISIBLE);
            mVolumeBtn.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
            mFullScreenBtn.setVisibility(View.VISIBLE);
        } else {
            mPlayBtn.setVisibility(View.GONE);
            mVolumeBtn.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
            mFullScreenBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Failure placeholder, shown by mOnErrorListener.
     */
    private void loadVaidoFalse() {
        mVideoView.setBackgroundResource(R.drawable.vadio_default_false);
        mVideoView.getBackground().setAlpha(255);
    }

    private void setCurrPlayVideo() {
    }

    /**
     * Acts as a toggle. While playing, it pauses, shows the play icon and cancels auto-hide so the
     * controls stay up. Otherwise it stops other audio, then starts playback or first asks through
     * a dialog. setPlayBgSelector runs at the end in both cases.
     */
    private void play() {
        if (mVideoView.isPlaying()) {
            mPlayBtn.setBackgroundResource(R.drawable.vadio_zb_play);
            mVideoView.pause();
            cancelHideControlLayout();
        } else {
            checkPrepeearForPlay();
            // When the WIFI-play setting is 0 and app.NetworkType() is false, the dialog asks
            // first; its OK button calls playySet directly.
            if (app.getSettingWIFIPlay() == 0 && !app.NetworkType()) {
                showNetPro();
            } else {
                playySet();
            }
        }
        setPlayBgSelector();
    }

    /**
     * The path is set only when not yet prepared. Resuming after a pause continues the same
     * stream, while after any stop the path is set again. The controls then hide after 5000 ms
     * unless touched.
     */
    private void playySet() {
        if (!isPreparedPlay) {
            mVideoView.setVideoPath(app.getVideoAddress());
        }
        mPlayBtn.setBackgroundResource(R.drawable.vadio_zb_pause);
        startLoading();
        isClickForPlay = true;
        mVideoView.start();
        HideControlLayoutDelay();
    }

    /**
     * Before video starts, stops the speech tool if a traffic broadcast is being read and clears
     * its flag, then stops and releases the shared radio player if it is initialized. Errors from
     * stopping speech are ignored.
     */
    private void checkPrepeearForPlay() {
        if (TrafficGroundFragment.isBroadCast()) {
            try {
                app.getSpeakTool().stop();
            } catch (Exception e) {
            }
            TrafficGroundFragment.isShowBroadCast = false;
        }
        if (player.isInitialized()) {
            if (TrafficRadioPlayerUnifyFragment.getInstance() != null)
                TrafficRadioPlayerUnifyFragment.getInstance().stopPlay();
            player.releasePlayer();
        }
    }

    private void showNetPro() {
        final AlertDialogFragment alert = new AlertDialogFragment();
        alert.setTitle_str("流量保护");
        alert.setMessage_str("您已经关闭了使用流量收听功能");
        alert.setOKText("现在开启");
        alert.setBtnOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                if (alert != null && alert.isVisible()) {
                    alert.dismiss();
                }
                playySet();
            }
        });
        alert.setCancelText("取消");
        alert.setBtnCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                if (alert != null && alert.isVisible()) {
                    alert.dismiss();
                }
            }
        });
        alert.show(getSupportFragmentManager(), "alert");
    }

    /**
     * While playing: hide the spinner, make the background transparent and hide the play button.
     * Otherwise only the play button is shown, and the background alpha is left as it is.
     */
    private void setPlayBgSelector() {
        if (mVideoView.isPlaying()) {
            stopLoading();
            mVideoView.getBackground().setAlpha(0);
            mPlayBtn.setVisibility(View.GONE);
        } else {
            mPlayBtn.setVisibility(View.VISIBLE);
        }

    }

    private void toggleFullscreen() {
        // Cleared with the stop so that, back on this screen, a play press sets the path again;
        // onPause then records isPlayBack as false, so onResume only shows the play button.
        isPreparedPlay = false;
        mVideoView.stopPlayback();
        Intent intent = new Intent(ChatActivity.this, FullScreenVadioActivity.class);
        startActivity(intent);
    }

    /**
     * Returning true marks the error as handled; the view shows the failure drawable instead.
     */
    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            stopLoading();
            loadVaidoFalse();
            return true;
        }
    };

    MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only BUFFERING_END acts, hiding the spinner; every other info code is consumed with
            // no action.
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                stopLoading();
                break;
            }
            return true;
        }
    };

    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

    };

    /**
     * Hides the spinner and marks the stream prepared. If playback came from playySet, it also
     * clears the background, hides the play button, starts the auto-hide timer and resets
     * isClickForPlay.
     */
    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            stopLoading();
            setPlayBgSelector();
            isPreparedPlay = true;
            if (isClickForPlay) {
                mVideoView.getBackground().setAlpha(0);
                mPlayBtn.setVisibility(View.GONE);
                HideControlLayoutDelay();
                isClickForPlay = false;
            }
        }
    };

    private void updateVolumePosition(int index) {
        // Flag 0 changes the level without showing the system volume UI or playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    private void initVolume() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mInitVolume = mCurrVolume = getStreamVolume();

    }

    /**
     * 得到当前音量值
     */
    private int getStreamVolume() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int index = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return index;
    }

    /**
     * Mute toggle. Example: level 7 → mCurrVolume becomes 7, the level is set to 0 and the muted
     * icon shows; the next click sees 0 and restores 7. If the level reached 0 another way, the
     * click restores the last saved mCurrVolume, which is the start level if nothing was muted.
     */
    private void toggleVolume() {
        if (getStreamVolume() > 0) {
            mCurrVolume = getStreamVolume();
            updateVolumePosition(0);
            mVolumeBtn.setImageResource(R.drawable.vadio_zb_close_voice);

        } else {
            updateVolumePosition(mCurrVolume);
            mVolumeBtn.setImageResource(R.drawable.vadio_zb_open_voice);
        }
    }

    private void renewVolume() {
        updateVolumePosition(mInitVolume);
    }

    /**
     * wasLoadingShow stops a second start from restarting a spinner that is already shown; it is
     * set true even when mLoadView is null.
     */
    private void startLoading() {
        if (null != mLoadView && !wasLoadingShow) {
            mLoadView.startSpinning();
            mLoadView.setVisibility(View.VISIBLE);
        }
        wasLoadingShow = true;
    }

    /**
     * The flag is reset only when the spinner was spinning, while the view is hidden every time.
     */
    private void stopLoading() {
        if (null != mLoadView && mLoadView.isSpinning()) {
            mLoadView.stopSpinning();
            wasLoadingShow = false;
        }
        mLoadView.setVisibility(View.GONE);
    }

    Runnable mHideControlLayoutRunnable = new Runnable() {
        public void run() {
            hideControlLayout();
        }
    };

    /**
     * A single tap hides the controls only when they are shown and the video is playing and
     * prepared. Otherwise it shows them and, if playing, schedules the auto-hide; while paused
     * they stay shown.
     */
    private void toggleHideControlLayout() {
        if (mPlayBtn.isShown() && mVideoView.isPlaying() && isPreparedPlay) {
            hideControlLayout();
        } else {
            showContralBtn();
            if (mVideoView.isPlaying() && isPreparedPlay) {
                HideControlLayoutDelay();
            }
        }
    }

    /**
     * Removing first leaves at most one pending hide, so each call restarts the 5000 ms countdown.
     */
    private void HideControlLayoutDelay() {
        mHandler.removeCallbacks(mHideControlLayoutRunnable);
        mHandler.postDelayed(mHideControlLayoutRunnable, 5000);
    }

    private void cancelHideControlLayout() {
        mHandler.removeCallbacks(mHideControlLayoutRunnable);
    }

    private void hideControlLayout() {
        hindContralBtn();
    }

    /**
     * A double tap acts like the fullscreen button. A confirmed single tap, which comes only once
     * no double tap follows, toggles the controls. Scrolls are consumed.
     */
    GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mFullScreenBtn.performClick();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleHideControlLayout();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    };

    /**
     * Back stops the video and finishes directly, returning true so the default back handling is
     * skipped; other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mVideoView.stopPlayback();
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    protected void shareApp() {
        ShareCommon mShareCommon = new ShareCommon(this);
        mShareCommon.setmShareType(0);
        mShareCommon.ShareCommonBy();
    }

    /**
     * Needs a logged-in user. It opens ActionDetailNoTiActivity with an Action holding the built
     * URL and pay way 2, but only when initPrizePath returned a non-empty path.
     */
    private void toPrizeWeb() {
        if (!UserTypeHolder.isLogin())
            UserTypeHolder.gotoLogin(this);
        else {
            String path = initPrizePath();
            if (null != path && path.length() > 0) {
                Action act = new Action();
                act.setUrl(path);
                act.setPayWay(2);
                Intent intent = new Intent(this, ActionDetailNoTiActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("action", act);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * The three %s placeholders are filled in order with the user id, program id and room id.
     */
    private String ActionURI = "?uid=%s&programId=%s&roomId=%s";

    // 获取打赏活动路径
    private String initPrizePath() {
        String result = "";
        try {
            StringBuilder path = new StringBuilder();
            path.append(HttpProtocol.SendPrizePath);
            // Any exception while building leaves result as the empty string, and toPrizeWeb then
            // opens nothing.
            path.append(String.format(ActionURI, UserTypeHolder.getMyUserBrief().getUid(), mChatControlActivity.getProgramId(), "HN0001"));
            result = path.toString();
        } catch (Exception e) {

        }
        return result;
    }

}
