/*
 * Plays a video stream full screen with a Vitamio VideoView, with play, mute, share and exit
 * buttons laid over it. onCreate sets up views, player listeners, a Handler and a gesture
 * detector, and records the media volume before calling play(). Those steps must stay in that
 * order. play() switches between pause and start, and before starting it stops walkie-talkie and
 * radio audio. The stream path is set only until the first prepare. A spinner shows while loading,
 * the player listeners hide it and reveal the video, and a 5-second timer hides the controls.
 * onDestroy writes back the media volume read at start.
 */
package com.drarazo.jglh.jgzx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.jgzx.common.CommonRadioPlayer;
import com.drarazo.jglh.jgzx.common.TrafficRadioPlayerUnify;
import com.drarazo.jglh.setting.ShareCommon;
import com.drarazo.jglh.traffic.TrafficGroundFragment;
import com.drarazo.jglh.widget.CircleProgress;
import com.drarazo.pta.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class FullScreenVadioActivity extends FragmentActivity {
    
    // 播放标志
    private Boolean isClickForPlay = false;
    /**
     * Volume to restore on unmute; it is refreshed each time toggleVolume mutes.
     */
    private int mCurrVolume;
    /**
     * Media volume read in initVolume; onDestroy writes it back, so a mute done here does not
     * outlast the screen.
     */
    private int mInitVolume;
    // 声音管理
    private AudioManager mAudioManager;
    /**
     * 播放器基于VideoView
     */
    private VideoView mVideoView;

    private ImageButton mFullScreenBtn;
    private ImageButton mBackBtn;
    private ImageButton mVolumeBtn;

    /**
     * 加载进度控件，视频缓冲时显示
     */
    private CircleProgress mLoadView;
    private ImageButton mPlayBtn;
    private ImageButton mShareBtn;
    private RadioApplication app;

    /**
     * 手势处理器
     */
    private GestureDetector mGestureDetector;

    private Handler mHandler;

    /**
     * True once startLoading has run and until stopLoading stops a spinning view; it keeps
     * repeated starts from restarting the spinner.
     */
    private boolean wasLoadingShow = false;

    // 播放工具类
    private CommonRadioPlayer player = CommonRadioPlayer.getInstance();
    // 是否在播放前准备执行过了
    private Boolean isPreparedPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vadio);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        app = (RadioApplication) getApplication();
        // initView must come first so the view fields exist; initData creates mHandler, which
        // play() needs for the auto-hide timer, and initVolume fills mAudioManager for the mute
        // button and onDestroy.
        initView();
        initListener();
        initData();
        initVolume();
        play();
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
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        // Runs before mAudioManager is cleared below, since renewVolume uses it.
        renewVolume();
        mVideoView.stopPlayback();
        mVideoView = null;
        mGestureDetector = null;
        mLoadView = null;
        mAudioManager = null;
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        mVideoView = (VideoView) findViewById(R.id.vitamio_videoView);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        mVolumeBtn = (ImageButton) findViewById(R.id.vadio_selence_voice);
        mFullScreenBtn = (ImageButton) findViewById(R.id.vadio_fullscreen);
        mPlayBtn = (ImageButton) findViewById(R.id.vadio_play);
        mShareBtn = (ImageButton) findViewById(R.id.vadio_share_voice);
        mLoadView = (CircleProgress) findViewById(R.id.vadio_loading);
        mLoadView.incrementProgress(36);

        // 初始化控件
        initVideoView();
        // initListener, called right after initView, also passes a listener (mOnPreparedListener)
        // to this same setter.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setPlaybackSpeed(1.0f);
                mVideoView.setVideoLayout(1, 0);
            }
        });

        // 设置手势
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes to the gesture detector created in initData and is consumed, so
                // a single tap shows or hides the controls and a double tap leaves the screen.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mVideoView.stopPlayback();
                finish();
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
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                play();
            }
        });

    }

    
    /**
     * 初始化控件
     */
    private void initVideoView() {
        mVideoView.requestFocus();
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
        // The opaque background covers the video surface until onPrepared, after a play() call,
        // sets its alpha to 0.
        mVideoView.getBackground().setAlpha(255);

        MediaController mMediaController = new MediaController(this);
        mMediaController.hide();
    }

    /**
     * 添加播放器监听器
     */
    public void initListener() {
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
    }

    public void initData() {
        mHandler = new Handler();
        initGestures();
        setCurrPlayVideo();

    }

    private void initGestures() {
        mGestureDetector = new GestureDetector(this, mOnGestureListener);
    }

    // 显示控制布局
    private void showContralBtn() {
        isShowContralBtn(true);
    }

    // 隐藏控制布局
    private void hindContralBtn() {
        isShowContralBtn(false);
    }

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
     * Swaps in the error drawable at full opacity, so the video area shows that image after a
     * failure.
     */
    private void loadVaidoFalse() {
        mVideoView.setBackgroundResource(R.drawable.vadio_default_false);
        mVideoView.getBackground().setAlpha(255);
    }

    private void setCurrPlayVideo() {
    }

    // 切换播放与暂停
    private void play() {
        // Pausing cancels the pending hide so the controls stay visible; starting schedules a new
        // hide after 5 seconds.
        if (mVideoView.isPlaying()) {
            // 变为播放按钮
            mPlayBtn.setBackgroundResource(R.drawable.vadio_zb_play);
            mVideoView.pause();
            cancelHideControlLayout();
        } else {
            checkPrepeearForPlay();
            // The path is set only until the first onPrepared; after that start() resumes the
            // stream already loaded.
            if (!isPreparedPlay) {
                mVideoView.setVideoPath(app.getVideoAddress());
            }
            // 按钮变为停止
            mPlayBtn.setBackgroundResource(R.drawable.vadio_zb_pause);
            startLoading();
            // Tells onPrepared that a play() call started this load, so it reveals the video and
            // hides the play button.
            isClickForPlay = true;
            mVideoView.start();
            HideControlLayoutDelay();
        }
        // If isPlaying() is still false here the play button stays visible; onPrepared calls this
        // again once the stream is ready.
        setPlayBgSelector();
    }

    // 检查播放前的准备工作
    private void checkPrepeearForPlay() {
        
        // 停止对讲机语音播放
        if (TrafficGroundFragment.isBroadCast()) {
            // Any exception from stopping the speak tool is ignored, so playback still goes ahead.
            try {
                app.getSpeakTool().stop();
            } catch (Exception e) {
            }
            TrafficGroundFragment.isShowBroadCast = false;

        }
        // 停止模拟电台播放
        if (player.isInitialized()) {
            // The radio fragment is stopped before the shared CommonRadioPlayer is released.
            if (TrafficRadioPlayerUnifyFragment.getInstance() != null) {
                TrafficRadioPlayerUnifyFragment.getInstance().stopPlay();
            }
            player.releasePlayer();
        }
        
        // The network dialog is shown only when getSettingWIFIPlay() returns 0 and NetworkType()
        // returns false; play() goes on to start the video either way.
        if (!(app.getSettingWIFIPlay() == 0) || app.NetworkType()) {
            
        }else{
            TrafficRadioPlayerUnify.showSetNet(getSupportFragmentManager());
        }
    }
    
    private void setPlayBgSelector() {
        if (mVideoView.isPlaying()) {
            stopLoading();
            mPlayBtn.setVisibility(View.GONE);
        }else{
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }
    private void toggleFullscreen() {
        // Leaving full screen closes this activity; a double tap reaches here through performClick
        // on the button.
        mVideoView.stopPlayback();
        finish();
    }
    
    /**
     * 设置媒体音量
     * @param i
     */
    private void updateVolumePosition(int i){
        // Flag 0 passes no AudioManager flags, so no system volume panel is shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i,0);
    }
    
    // 初始化音量管理
    private void initVolume(){
        mAudioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mInitVolume = mCurrVolume = getStreamVolume();
    }

    //获取设备当前音量
    private int getStreamVolume() {
        mAudioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int i = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return i;
    }
    
    // 切换音量的显示模式
    private void toggleVolume() {
        // Mute and unmute in one button: at volume 7 a tap stores 7 and sets 0, and the next tap,
        // finding 0, writes 7 back.
        if(getStreamVolume()>0){
            mCurrVolume = getStreamVolume();
            updateVolumePosition(0);
            mVolumeBtn.setImageResource(R.drawable.vadio_zb_close_voice);
        }else{
            updateVolumePosition(mCurrVolume);
            mVolumeBtn.setImageResource(R.drawable.vadio_zb_open_voice);
        }
        
    }
    // 恢复系统音量
    private void renewVolume() {
        updateVolumePosition(mInitVolume);
    }
    
    /**
     * start showing circular progress control
     */
    private void startLoading() {
        // The spinner starts only once until stopLoading clears the flag; the flag is set even
        // when mLoadView is null.
        if(mLoadView != null && !wasLoadingShow){
            mLoadView.startSpinning();
            mLoadView.setVisibility(View.VISIBLE); 
        }
        wasLoadingShow = true;
        
    }
    
    /**
     * stop showing circular progress control
     */
    private void stopLoading() {
        // The flag is reset only when the spinner was running, but the view is hidden in every
        // case.
        if(mLoadView != null && mLoadView.isSpinning()){
            mLoadView.stopSpinning();
            wasLoadingShow = false;
        }
        mLoadView.setVisibility(View.GONE);
    }
    
    /** 
     * 响应视频的单击事件
     * 1.如果控制控件显示，且正在播放，则隐藏
     * 2.否则显示控件
     * 3.正在播放时，开启自动隐藏，延迟后隐藏控件
     */
    private void toggleHideControlLayout() {
        // The play button's visibility stands for the whole control layout; controls hide only if
        // a prepared stream is playing, otherwise they show and the auto-hide restarts only while
        // playing.
        if(mPlayBtn.isShown() && mVideoView.isPlaying() && isPreparedPlay){
            hideControlLayout();
        } else  {
            showContralBtn();
            if(mVideoView.isPlaying() && isPreparedPlay){
                HideControlLayoutDelay();
            }
        }
        
        
    }
    
    /** 隐藏控制布局自动线程延迟 */
    private void HideControlLayoutDelay() {
        // Removing first leaves at most one pending hide, so each call restarts the 5000 ms
        // countdown.
        mHandler.removeCallbacks(mHideControlLayoutRunnable);
        mHandler.postDelayed(mHideControlLayoutRunnable, 5000);
    }
    
    /** 取消隐藏控制布局 */
    private void cancelHideControlLayout() {
        mHandler.removeCallbacks(mHideControlLayoutRunnable);
    }
    
    Runnable mHideControlLayoutRunnable = new Runnable() {

        @Override
        public void run() {
            hideControlLayout();
        }
    };
    
    /**
     * 隐藏控制布局
     */
    private void hideControlLayout() {
        hindContralBtn();
    }
    
    /** 视频播放手势监听器 */
    GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleHideControlLayout();
            return true;
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Goes through the button so double tap and the button share toggleFullscreen.
            mFullScreenBtn.performClick();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning true consumes scrolls without any effect.
            return true;
        }

    };
    
    /** 视频播放出错监听器 */
    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled; the spinner stops and the error
            // background covers the video.
            stopLoading();
            loadVaidoFalse();
            return true;
        }
    };
    
    /** 视频缓冲更新监听器 */
    MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };
    
    /** 视频播放状态信息监听器 */
    MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                // Only the end of buffering is acted on; every info code is reported as handled.
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // 缓冲完成，隐藏加载提示
                    stopLoading();
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    
    /** 视频播放完成监听器 */
    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    };
    
    /** 视频准备好播放监听器 */
    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The first prepare sets isPreparedPlay, and nothing here clears it, so later play()
            // calls skip setVideoPath.
            stopLoading();
            setPlayBgSelector();
            isPreparedPlay = true;
            if(isClickForPlay ){
                // Alpha 0 uncovers the video behind the opaque background set in initVideoView.
                mVideoView.getBackground().setAlpha(0);
                mPlayBtn.setVisibility(View.GONE);
                HideControlLayoutDelay();
                // 消除点击播放为true状态
                isClickForPlay = false;
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back stops playback and closes the activity; other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                mVideoView.stopPlayback();
                finish();
                result = true;
                break;

           default:
               result = super.onKeyDown(keyCode, event);
               break;
        }
        return result;
    }


    protected void shareApp() {
        ShareCommon mShareCommon = new ShareCommon(this);
        mShareCommon.setmShareType(0);
        mShareCommon.ShareCommonBy();
    }
}
