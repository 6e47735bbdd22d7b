/*
 * Plays a replayed radio program in an embedded Vitamio VideoView and shows two program-list
 * fragments in a ViewPager, with dot indicators and radio tabs kept in step with the current page.
 * The program to play arrives by a local "PLAY_PATH" broadcast, which sets the title, info text
 * and mPlayPath and may start playback at once. Otherwise the play button toggles playback, asking
 * first whether to allow mobile-data listening when the setting forbids it off WiFi. Before any
 * start, the shared CommonRadioPlayer is released so only one player sounds, and any spoken ground
 * broadcast is stopped.
 */
package com.drarazo.jglh.jgzx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.jgzx.adapter.TrafficRadioReplayPageAdapter;
import com.drarazo.jglh.jgzx.common.CommonRadioPlayer;
import com.drarazo.jglh.traffic.TrafficGroundFragment;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class TrafficRadioReplayProgramActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager pager;
	private List<Fragment> fragments;
	private TrafficRadioReplayPageAdapter adapter;
	private int currentIndex;
	/**
	 * Indexed by page position; a disabled dot marks the selected page, an enabled one an
	 * unselected page.
	 */
	private ImageView[] dots; // 引导圆点

	private RadioGroup group; // 页面切换按钮组
	private RadioButton button0; // 切换页面按钮1
	private RadioButton button1; // 切换页面按钮2

	private CommonRadioPlayer mCommonRadioPlayer = CommonRadioPlayer
			.getInstance();

	private RadioApplication app;
	protected ImageButton btnPlay;

	protected TextView tvTitle;
	protected TextView tvInfo;
	private VideoView mVideoView;
	private String mPlayPath;
	/**
	 * Compared with the requested path so an unchanged program resumes without reloading its
	 * source.
	 */
	private String mLoadedPath; // 当前已载入的播放地址
	/**
	 * True from a start until the next pause; it forces the stop icon even before the player
	 * reports it is playing, and makes the next start reload the path.
	 */
	private Boolean isClickForPlay = false;
	protected RelativeLayout mRlyLy;
	protected ProgressBar pbPrepare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.replayplay_activity, false);

		app = RadioApplication.getApplication();
		// mPlayBroadcastReceiver is a field initializer, so it is already set when this runs
		// during onCreate.
		registerPlayBoradcastReceiver(); // 注册广播
		mRlyLy = (RelativeLayout) findViewById(R.id.rly_ly_play);
		tvTitle = (TextView) findViewById(R.id.tv_play_review_title);
		tvInfo = (TextView) findViewById(R.id.tv_play_review_info);

		mVideoView = (VideoView) findViewById(R.id.vitamio_videoView);
		initVideoView();

		pbPrepare = (ProgressBar) findViewById(R.id.pb_review_waiting);

		btnPlay = (ImageButton) findViewById(R.id.btn_review_play);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v == btnPlay) {
					// Setting 0 plus a false NetworkType() means mobile-data listening is off
					// while not on WiFi, so the user must opt in before anything plays.
					if (app.getSettingWIFIPlay() == 0
							&& !app.NetworkType()) {
						final AlertDialogFragment alert = new AlertDialogFragment();
						alert.setTitle_str("流量保护");
						alert.setMessage_str("您已经关闭了使用流量收听功能");

						alert.setOKText("现在开启");
						alert.setBtnOkListener(new View.OnClickListener() {

							public void onClick(View arg0) {

								if (null != alert && alert.isVisible()) {
									alert.dismiss();
								}

								// Turning the setting on means later clicks skip this dialog.
								RadioApplication.getApplication()
										.setSettingWIFIPlay(1);

								startPlayBack(mPlayPath); // 显示当前播放

							}
						});
						alert.setCancelText("取消");
						alert.setBtnCancelListener(new View.OnClickListener() {
							public void onClick(View arg0) {

								if (null != alert && alert.isVisible()) {
									alert.dismiss();
								}

							}
						});

						alert.show(
								TrafficRadioReplayProgramActivity.this.getSupportFragmentManager(),
								"alert");
					} else {

						startPlayBack(mPlayPath); // 显示当前播放
					}

				}

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mVideoView.stopPlayback();
						finish();

					}
				});

		// 将要分页显示的View装入数组中
		fragments = new ArrayList<Fragment>();

		// Page 0 uses argument -1 and page 1 uses 0; the tabs, dots and adapter all assume exactly
		// these two pages.
		fragments.add(ReplayProgramFragment.newInstance(-1));
		fragments.add(ReplayProgramFragment.newInstance(0));

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new TrafficRadioReplayPageAdapter(getSupportFragmentManager(),
				fragments);

		pager.setAdapter(adapter);
		// 预加载左右俩个页面
		pager.setOffscreenPageLimit(fragments.size() - 1);
		pager.setOnPageChangeListener(this);

		group = (RadioGroup) findViewById(R.id.radioGroup1);
		button0 = (RadioButton) findViewById(R.id.radio0);
		button1 = (RadioButton) findViewById(R.id.radio1);
		group.setOnCheckedChangeListener(this);

		initDots();

		// Checks the first tab, which calls onCheckedChanged and moves the pager to page 0.
		group.getChildAt(0).performClick();
	}

	/**
	 * 初始化点
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.slidepage_liner);

		// Each dot is taken from the matching child of the layout, so it needs at least as many
		// children as there are fragments.
		dots = new ImageView[fragments.size()];

		// 循环取得小点图片
		for (int i = 0; i < fragments.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setVisibility(View.VISIBLE);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and a reselect of the current page, so the old dot is
		// only re-enabled when the selection really moves.
		if (positon < 0 || positon > fragments.size() - 1
				|| currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		Log.v("asdf", "onPageScrollStateChanged");
	}

	/**
	 * 当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int arg0) {
		Log.v("asdf", "onPageSelected");
		// 设置底部小点选中状态
		setCurDot(arg0);
		// Checking a button here calls onCheckedChanged, which sets the page the pager is already
		// on.
		getTabState(arg0);
	}

	// 当按钮被点击时触发此事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio0:
			pager.setCurrentItem(0);
			break;

		case R.id.radio1:
			pager.setCurrentItem(1);
			break;

		default:
			break;
		}

	}

	// 设置页面切换按钮状态
	private void getTabState(int index) {

		// Both are cleared first so an index other than 0 or 1 leaves no tab checked.
		button0.setChecked(false);
		button1.setChecked(false);

		switch (index) {

		case 0:
			button0.setChecked(true);
			break;

		case 1:
			button1.setChecked(true);
			break;
		}

	}

	@Override
	public void onResume() {
		/** 友盟统计 */
		MobclickAgent.onResume(this);
		// Shake feedback is registered only when the application flag is 1; onPause unregisters it
		// either way.
		if (RadioApplication.isShakeCrash == 1) {
			PgyFeedbackShakeManager.register(this,
					"YOUR_PGYER_APP_ID");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		/** 友盟统计 */
		MobclickAgent.onPause(this);
		PgyFeedbackShakeManager.unregister();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		mVideoView.stopPlayback();
		// Cleared after stopping; no playback method may run after destruction.
		mVideoView = null;
		if (mPlayBroadcastReceiver != null) {
			// Pairs with the registration in onCreate so the receiver does not outlive the
			// activity.
			this.unregisterReceiver(mPlayBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void initVideoView() {
		MediaController mMediaController = new MediaController(this);
		mMediaController.hide();
		mVideoView.requestFocus();

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});

		// This listener replaces the one set above, so on prepare the spinner is hidden and the
		// button refreshed.
		mVideoView.setOnPreparedListener(mOnPreparedListener);
		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		mVideoView.setOnInfoListener(mOnInfoListener);
	}

	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			// Only the end of buffering matters: the spinner goes and the button follows the real
			// playing state.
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

		@Override
		public void onCompletion(MediaPlayer arg0) {
		}
	};

	MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			stopLoading();
			setPlayBgSelector();
		}
	};

	/**
	 * Toggles playback: a playing source is paused, otherwise the shared player is released and
	 * the source is started. For example, if path A plays, a click pauses it and clears
	 * isClickForPlay; the next click with A still the path resumes without calling setVideoPath.
	 */
	private void startPlayBack(String vadioPath) {
		if (vadioPath == null || vadioPath.length() <= 0) {
			return;
		}
		// A running spoken broadcast is stopped first; a failing stop is ignored so playback still
		// starts.
		if (TrafficGroundFragment.isBroadCast()) // 低头族广播
		{
			try {
				app.getSpeakTool().stop();
			} catch (Exception e) {

			}
			TrafficGroundFragment.isShowBroadCast = false;
		}

		if (mVideoView.isPlaying()) {
			pausePlay();
			isClickForPlay = false;
		} else {
			singalPlay();
			// A new path always reloads; the same path reloads only if isClickForPlay is still
			// true, that is, not after a pause.
			if (isClickForPlay || !vadioPath.equals(mLoadedPath)) {
				mVideoView.setVideoPath(vadioPath);
				mLoadedPath = vadioPath;
			}

			startPlay();
			isClickForPlay = true;
		}
		setPlayBgSelector();

	}

	/**
	 * Unlike startPlayBack it never pauses: a broadcast with IsPlay set always reloads the given
	 * path and starts it, even while something plays.
	 */
	private void startPlayBack2(String vadioPath) {
		if (vadioPath == null || vadioPath.length() <= 0) {
			return;
		}
		if (TrafficGroundFragment.isBroadCast()) // 低头族广播
		{
			try {
				app.getSpeakTool().stop();
			} catch (Exception e) {

			}
			TrafficGroundFragment.isShowBroadCast = false;
		}
		singalPlay();
		mVideoView.setVideoPath(vadioPath);
		mLoadedPath = vadioPath;

		startPlay();
		isClickForPlay = true;
		setPlayBgSelector();
	}

	/**
	 * The button always ends up visible; the stop icon wins whenever the player is playing or
	 * isClickForPlay is set, so it shows while a start is still loading.
	 */
	private void setPlayBgSelector() {
		if (mVideoView.isPlaying()) {
			stopLoading();
			btnPlay.setVisibility(View.VISIBLE);
			btnPlay.setImageResource(R.drawable.audio_stop);
		} else {
			btnPlay.setVisibility(View.VISIBLE);
			btnPlay.setImageResource(R.drawable.audio_play);
		}

		if (isClickForPlay) {
			btnPlay.setVisibility(View.VISIBLE);
			btnPlay.setImageResource(R.drawable.audio_stop);
		}
	}

	public void startPlay() {
		// The spinner is shown until the prepared or buffering-end callback hides it.
		startLoading();
		mVideoView.start();
	}

	public void pausePlay() {
		mVideoView.pause();
	}

	private void startLoading() {
		pbPrepare.setVisibility(View.VISIBLE);
	}

	private void stopLoading() {
		pbPrepare.setVisibility(View.GONE);
	}

	protected void stopPlayReview() {

	}

	/**
	 * Releases the shared radio player only when it is initialized, stopping the unified player
	 * fragment first if one exists.
	 */
	private void singalPlay() {
		if (mCommonRadioPlayer.isInitialized()) {

			if (TrafficRadioPlayerUnifyFragment.getInstance() != null)
				TrafficRadioPlayerUnifyFragment.getInstance().stopPlay();

			mCommonRadioPlayer.releasePlayer();
		}
	}

	public void registerPlayBoradcastReceiver() {
		IntentFilter chatIntentFilter = new IntentFilter();
		chatIntentFilter.addAction("PLAY_PATH");

		registerReceiver(mPlayBroadcastReceiver, chatIntentFilter);
	}

	/**
	 * Any exception while reading the intent, such as one with no action, is caught and ignored,
	 * so a bad broadcast changes nothing further.
	 */
	private BroadcastReceiver mPlayBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals("PLAY_PATH")) {

					tvTitle.setText(intent.getStringExtra("name"));

					tvInfo.setText(intent.getStringExtra("time"));
					// May be null; startPlayBack and startPlayBack2 then return without playing.
					mPlayPath = intent.getStringExtra("VooidPath");
					boolean isPlayNow = intent.getBooleanExtra(
							"IsPlay", false);

					if (isPlayNow)
						startPlayBack2(mPlayPath); // 显示当前播放
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed here: playback stops and the activity finishes, and true is returned so
		// the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mVideoView.stopPlayback();
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
