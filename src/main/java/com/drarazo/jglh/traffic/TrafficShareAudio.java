/*
 * Records a voice clip, lets the user replay it, then uploads it and queues a traffic share
 * message built from the recording and a location. The mic button is driven by SlingRecordHelper:
 * its callbacks start and stop a seconds counter and switch the screen between record state and
 * send state. In send state a playback bubble sized by the recorded length toggles playback
 * through two main-looper handlers. The send button uploads the file; the upload callback stores
 * the resource id and calls shareTrafficMessage. The location comes either from the intent extras
 * (answer mode) or from the shared location holder's address listener.
 */
package com.drarazo.jglh.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarazo.fm.protocol.prize.PrizeRecord;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.audio.RecordDialogFragment;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.common.taskpool.TrafficCacheSenderPrizeEntity;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.misc.AMapLocationHolder;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.jglh.widget.BuPttAnimView;
import com.drarazo.jglh.widget.RoundImageView;
import com.drarazo.jglh.widget.SlingRecordHelper;
import com.drarazo.protocol.ErrorCode;
import com.drarazo.protocol.resource.ResourceUploadHandler;
import com.drarazo.protocol.resource.ResourceUploadListener;
import com.drarazo.protocol.traffic.TrafficMessageSendPrizeListener;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.valnotor.codec.CompAudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//录音Activity
public class TrafficShareAudio extends BaseActivity {
	public static final int MAX_TRAFFIC_TEXT_LENGTH = 200;
	static final int TIMEOUT_NOP = 31;
	static final String TAG = TrafficShareAudio.class.getSimpleName();

	protected static int save_reportTag = -1;

	/**
	 * Passed as the message type argument of TrafficCacheSenderPrizeEntity in shareTrafficMessage.
	 */
	public static int UP_AUTIO_TYPE = 8; //上传语音类

	private RadioApplication app;
	private BuLoadingTip bu_load_tip;
	protected TrafficShareAudio self;
	private RelativeLayout mSharePic; //分享图片
	private ImageView btnAudio, //语音按钮
	                  btnAudio1, //录音按钮
	                  closeBtn, deleteBtn;//录音删除按钮
	private RelativeLayout mShareWord; //分享文字
	/**
	 * Set to the record cache path when a recording finishes; read both by the upload and by
	 * playback.
	 */
	private File mRecodeFile;

	private List<String> spinPositionItems = new ArrayList<String>();
	private ScrollView scrollView;

	// about Input
	boolean isInputMethodVisible = false;

	/**
	 * Both flags gate whether updateAddressInfo overwrites roadName/spinPosition and
	 * spinOrientation; setUpdateAddressByCurrentPosition sets both to true.
	 */
	private boolean isUpdateAddressValue = true;
	private boolean isUpdateOrientationValue = true;

	protected boolean userOrientSelected = false;
	/**
	 * Filled from the "isAnswer" extra by isAnswerLocation; decides whether the answer point or
	 * the last known location is sent.
	 */
	private boolean isAnswer = false;
	private AMapLocationHolder answerLocationHolder = null;
	private Point answerPoint = null;
	boolean isCountDownPermitted = false;

	boolean isRecord = false;
	private String audiores = ""; // 语音
	private String  spinPosition = ""; //实时标题位置
	private String spinOrientation = "";
	private String mConditionContent = ""; //简单路况分享 的文字内容
	private String roadName = null;
	private String roadId = null;
	private int MsgType = 2;
	private String MsgTip = "";// 标签信息


	/**
	 * Replaced by getIntent().getExtras() at the end of initView, which may be null, so the
	 * share-way click handlers check it before copying extras.
	 */
	private Bundle bundle = new Bundle();

	private RoundImageView mUserHeadImage;


	/**
	 * 是否识别成功
	 */
	private Boolean isRecognizerSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Inflates the layout first, because initView looks up views from it.
		initChildView(savedInstanceState, R.layout.view_rtt_share_voice, false);
		app = (RadioApplication) getApplication();
		this.initView();
	}

	private void initView() {
		bu_load_tip = (BuLoadingTip) findViewById(R.id.bu_load_tip);

		closeBtn=(ImageView)findViewById(R.id.ivDeleteText);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mUserHeadImage=(RoundImageView)findViewById(R.id.revodeVoice_head);
		btnAudio = (ImageView) findViewById(R.id.report_audio);
		// The send button stays hidden until a recording finishes.
		btnAudio.setVisibility(View.GONE);
		btnAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isRecognizerSuccess){
					ResourceUploadListener rul = new ResourceUploadListener() {
						@Override
						public void uploatResourceFailed(int errorcode) {
						}

						@Override
						public void uploadResourceSuccess(String resourceId) {
							// Sharing starts only after the upload returns a resource id; a failed
							// upload leaves the screen unchanged.
							audiores = resourceId;
							shareTrafficMessage();
						}
					};

					uploadResource(0, mRecodeFile.getAbsolutePath(), rul);
				}
			}
		});
		btnAudio1 = (ImageView) findViewById(R.id.report_audio1);
		scrollView=(ScrollView)findViewById(R.id.share_scro_ly);
		// The helper owns the press-to-record gesture on btnAudio1 inside the scroll view and
		// reports start, finish and cancel through these callbacks.
		slingRecordHelper = new SlingRecordHelper(this,this.btnAudio1,scrollView,
				new SlingRecordHelper.OnRecordStatusListener() {
					@Override
					public void onPttStart(RecordDialogFragment dialog) {
						begianVoiceTime();
					}

					@Override
					public void onPttFinish() {
						// The counter must stop before setShareBtnSend, because that call sizes
						// the playback bubble from voiceTime.
						cacleVoiceTime();
						setShareBtnSend();
						isRecord = true;
						mRecodeFile = new File( FileUtil.getRecordCacheFilePath() );
					}

					@Override
					public void onPttCancel() {
						// A cancelled recording only restores the mic icon; the screen stays in
						// record state.
						cacleVoiceTime();
						btnAudio1.setImageResource(R.drawable.mic);
						DebugHelper.d(TAG,"Audio Cancelled");
					}
				});
		slingRecordHelper.setUp();
		mShareWord=(RelativeLayout)findViewById(R.id.other_share_way_text);
		mShareWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Forwards the same extras, including any answer location, to the text share
				// screen and closes this one.
				Intent mIntentToWord=new Intent();
				if (bundle != null)
				mIntentToWord.putExtras(bundle);
				mIntentToWord.setClass(TrafficShareAudio.this,TrafficShareWord.class);
				startActivity(mIntentToWord);
				finish();
			}
		});
		mSharePic=(RelativeLayout)findViewById(R.id.other_share_way_picture);
		mSharePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mIntentToWord=new Intent();
				if(bundle!=null)
				mIntentToWord.putExtras(bundle);
				mIntentToWord.setClass(TrafficShareAudio.this,TrafficSharePhoto.class);
				startActivity(mIntentToWord);
				finish();
			}
		});
		deleteBtn = (ImageView)findViewById(R.id.delete_voice);
		deleteBtn.setVisibility(View.GONE);
		// Returns to record state and hides the playback bubble; the recorded file itself is left
		// in place.
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShareBtnVoice();
			}
		});
		recodeVoice=(RelativeLayout)findViewById(R.id.recodeVoice);
		// Starts in record state; at this point handler is still null, so deRecodeVoice only hides
		// the playback layout.
		setShareBtnVoice();
		// The click handlers above read bundle when clicked, so assigning it here still reaches
		// them.
		bundle = getIntent().getExtras();

		// Tracks the current position only when the extras do not describe an answer location.
		if (!isAnswerLocation()) {
			setUpdateAddressByCurrentPosition();
		}
	}

	/**
	 * In answer mode this detaches the live address listener, hides the loading tip and builds the
	 * point from "pointX"/"pointY" (getDouble gives 0.0 if missing). Position items are "address"
	 * followed by "addressList", which must be present, while spinPosition takes the first
	 * addressList entry. Example: address "A", list ["B","C"] gives items [A,B,C] and spinPosition
	 * "B".
	 */
	public boolean isAnswerLocation() {
		if (bundle != null) {
			isAnswer = bundle.getBoolean(
					"isAnswer" , false);
			if (isAnswer) { // 回答
				DebugHelper.d(TAG, "Get ACTION_GOTO_SHARE_FRG");

				unsetUpdateAddressByCurrentPosition();

				bu_load_tip.dismiss();
				Point newLocation = new Point(-1.0, -1.0);
				newLocation.setX(bundle
						.getDouble("pointX"));
				newLocation.setY(bundle
						.getDouble("pointY"));
				answerPoint = newLocation;

				List<String> addressList = bundle
						.getStringArrayList("addressList");

				spinPositionItems = new ArrayList<String>();
				spinPositionItems.add(bundle
						.getString("address"));
				spinPositionItems.addAll(addressList);
				if (addressList.size() > 0)
					spinPosition = addressList.get(0);
				if (bundle.getString("orientation") != null)
					spinOrientation = bundle
							.getString("orientation");
			}
		}

		return isAnswer;
	}

	/**
	 * Registers an address listener under TAG, shows the loading tip and requests one lookup for
	 * the last point; with no last location nothing is registered and no tip appears.
	 */
	protected void setUpdateAddressByCurrentPosition() {
		isUpdateOrientationValue = true;
		isUpdateAddressValue = true;

		final AMapLocationHolder mAMapLocation = MainActivity
				.getAMapLocationInstance(this);
		if (mAMapLocation.getLastLocation() != null) {
			mAMapLocation.addAddressListener(TAG,
					new AMapLocationHolder.AddressListener() {
						@Override
						public void onAddressChange(AMapLocationHolder t) {
							bu_load_tip.dismiss();
							updateAddressInfo(t);
						}
					});

			// Any exception from showing the tip is ignored so the lookup still runs.
			try {
				bu_load_tip.loding("正在定位");
			} catch (Exception e) {
			}

			mAMapLocation.checkAndUpdateAddressOnce(mAMapLocation.getLastPoint());
		}
	}

	/**
	 * Listeners are keyed by TAG, so this removes the one added by
	 * setUpdateAddressByCurrentPosition.
	 */
	protected void unsetUpdateAddressByCurrentPosition() {
		final AMapLocationHolder mAMapLocation = MainActivity
				.getAMapLocationInstance(this);
		mAMapLocation.removeAddressListener(TAG);
	}

	protected void shareTrafficMessage() {
		DebugHelper.d(TAG, "0812sharetrafficmessage:");
		try {
			byte[] image = null;

			byte[] audio = null;
			String ptype = "";
			Point p;
			// The answer point wins in answer mode; otherwise the holder's last point is used.
			if (!isAnswer) {
				p = MainActivity.getAMapLocationInstance(this).getLastPoint();
			} else {
				p = answerPoint;
			}

			// roadId is looked up by roadName; in answer mode it changes only if
			// checkAndUpdateAddressOnce has created answerLocationHolder.
			if (!isAnswer) {
				roadId = (String) MainActivity.getAMapLocationInstance(this).getRoadMap()
						.get(roadName);
			} else if (answerLocationHolder != null) {
				roadId = (String) answerLocationHolder.getRoadMap().get(roadName);
			}
			// Keeps the low 32 bits of the millisecond time, so the id can be negative: a masked
			// value of 0x80000000 becomes -2147483648.
			int tmpId = (int)(RadioApplication.getCurrentTimeInMillis() & 0xFFFFFFFFL);
			TrafficCacheSenderPrizeEntity trafficCacheSenderPrizeEntity = new TrafficCacheSenderPrizeEntity
					(
							new TrafficMessageSendPrizeListener() {
								
								// A prize record with a non-zero type prompts login when the user
								// is not logged in.
								@Override
								public void sendTrafficMessageSuccess(int tmpId, PrizeRecord message) {
									// 奖励成功处理
									if (null != message) {
										if (0 != message.getType() && !UserTypeHolder.isLogin()) {
											UserTypeHolder.gotoLogin(TrafficShareAudio.this);
										}
									}
								}
								
								@Override
								public void sendTrafficMessageFailed(int tmpId,
										int errorcode) {
									// Only the unsupported-zone error shows a toast; other error
									// codes are silent.
									if (errorcode == ErrorCode.UNSUPPORT_ZONE_ERROR ){
										ToastHolder.showErrorToast("分享失败:本地区未开通路况分享功能");
									}
								}
							},
							getMainLooper(),
							tmpId,
							RadioApplication.getAuthority().getUid(),
							UP_AUTIO_TYPE,
							null ,
							( image!=null && image.length == 1 ) ? null : image,
							null,
							audiores,
							mConditionContent,
							p.x,
							p.y,
							0,
							roadId,
							spinPosition,
							getOrient(),
							0,
							1,
							5000,
							MsgType,
							MsgTip,
							voiceTime+"",
							ptype
					) ;
			// The message is only queued here, so the success toast and finish happen before any
			// server result arrives.
			MainActivity.getInstance().getMessageSenderRunner().addCacheSender(trafficCacheSenderPrizeEntity);
			finish();
			ToastHolder.showSuccessToast("分享成功");
		} catch (Exception e) {
			DebugHelper.e(TAG,
					"sharemessage error"
							+ DebugHelper.createStackTrackMessage(e, 12));
		}
	}

	private String getOrient() {
		return spinOrientation;
	}

	/**
	 * Rebuilds the position items from the holder; in answer mode the first item is the first two
	 * addresses joined together.
	 */
	protected void updateAddressInfo(AMapLocationHolder t) {
		String[] addressList = t.getAddressList();
		if (addressList != null) {
			spinPositionItems = new ArrayList<String>();
			if (isAnswer) {
				if (addressList.length > 1) {
					spinPositionItems.add(addressList[0] + addressList[1]);
				}
			}
			for (int i = 0; i < addressList.length; i++) {
				spinPositionItems.add(addressList[i]);
			}
		}

		// Outside answer mode spinPosition joins the first two addresses when there are at least
		// two, else falls back to the road name. Example: ["X","Y","Z"] gives "XY".
		if (isUpdateAddressValue) {
			String[] rinfo = t.getCurrentFirstRoadInfo();
			roadName = rinfo[1];
			if(isAnswer&&spinPositionItems.size()>0)
				spinPosition=spinPositionItems.get(0);
			else
				if(addressList != null && addressList.length>1)
					spinPosition = addressList[0]+addressList[1];
				else
					spinPosition = rinfo[1];
		}

		// Orientation always comes from the shared holder's direction estimate, even in answer
		// mode.
		if (isUpdateOrientationValue) {
			AMapLocationHolder amp = MainActivity.getAMapLocationInstance(this);
			if (amp != null) {
				spinOrientation = amp.getEstimateDirectionText();
			}
		}

	}

	/**
	 * Uses a separate holder for the given point; its listener removes itself on the first
	 * callback, so only one update is applied.
	 */
	protected void checkAndUpdateAddressOnce(Point point) {
		answerLocationHolder = new AMapLocationHolder(this, point);
		answerLocationHolder.addAddressListener(TAG,
				new AMapLocationHolder.AddressListener() {
					@Override
					public void onAddressChange(AMapLocationHolder t) {
						t.removeAddressListener(TAG);
						updateAddressInfo(t);
						bu_load_tip.dismiss();

					}
				});
		answerLocationHolder.checkAndUpdateAddressOnce(point);
	}

	/**
	 * Reads the whole file into memory and sends its extension as the postfix. Example:
	 * "/cache/rec.amr" gives "amr"; a path with no dot, or only a leading one, gives "". Callbacks
	 * arrive on the main looper.
	 */
	protected void uploadResource(int type, String path,
	                              ResourceUploadListener listener) {
		ResourceUploadHandler ruh = new ResourceUploadHandler(listener, getMainLooper());
		int idx = path.lastIndexOf('.');
		String postfix = "";
		if (idx > 0) {
			postfix = path.substring(idx + 1, path.length());
		}
		ruh.upload(FileHolder.getBytesFromFile(new File(path)), type, 0,
				postfix, RadioApplication.Version, "");
	}

	//----------------------------语音模块----------------------------------
	private RelativeLayout recodeVoice;// 语音播放布局
	private LinearLayout right_ll_ptts;//语音播放控件 点击播放的部分 点击后将图标变为动态的 再次点击停止
	private TextView voiceLongTX;//右侧显示语音长度控件 长度+”

	private BuPttAnimView ptt_content; // 语音播放


	/**
	 * 语音播放
	 */
	private Handler handler;//点击播放/停止消息
	private Handler playerHandler;//控制自动播放停止消息

	/**
	 * Creates both handlers and wires the bubble; it runs on every finished recording, so each run
	 * replaces the previous handlers.
	 */
	private void successRecodeVoice() {
		handler = new Handler(getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == VIEW_RESULT) {
					Object[] objects = (Object[]) msg.obj;
					BuPttAnimView buPttAnimView = (BuPttAnimView) objects[0];
					if (buPttAnimView != null) {
						try {
							// When idle, this plays the file and starts a countdown of voiceTime
							// seconds that stops the animation. When already playing, it stops the
							// player and posts a stop for the animation.
							if (!buPttAnimView.isPlaying()) {
								CompAudioPlayer.getInstance().play(mRecodeFile);
								new PlayTimerCount (voiceTime , buPttAnimView).start();
							} else {
								Message playMessage = new Message();
								CompAudioPlayer.getInstance().stop();
								playMessage.what=STOP_PALYER;
								playMessage.obj=buPttAnimView;
								playerHandler.sendMessage(playMessage);
							}
						} catch (Exception e) {
						}
					}

				}
				return false;
			}
		});
		playerHandler=new Handler(getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				// Expects the view itself as obj, unlike handler, which receives an Object array.
				BuPttAnimView buPttAnimView=   (BuPttAnimView)message.obj  ;
				buPttAnimView.stop();
				return false;
			}
		});
		recodeVoice.setVisibility(View.VISIBLE);
		showUserHead(mUserHeadImage);
		right_ll_ptts=(LinearLayout)findViewById(R.id.feed_comments_contents);
		ptt_content=(BuPttAnimView)findViewById(R.id.push_msg_image_ptt);
		voiceLongTX=(TextView) findViewById(R.id.voiceTimeLong);
		// Must run after voiceLongTX and right_ll_ptts are looked up above.
		setVoiceBg();// 设置录音的跨度
		right_ll_ptts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendMsg(VIEW_RESULT, ptt_content);
			}
		});
	}

	//录音时间控制
	private Timer timerVoice;
	private TimerTask taskVoice;
	private int voiceTime = 0;
	/**
	 * The daemon timer first fires after one second, so voiceTime counts whole elapsed seconds: a
	 * 3.5 s recording gives 3.
	 */
	private void begianVoiceTime(){
		timerVoice=new Timer(true);
		taskVoice=new TimerTask(){

			@Override
			public void run() {
				voiceTime++;
			}

		};
		// Reset before scheduling so each recording starts from zero.
		voiceTime=0;
		timerVoice.schedule(taskVoice, 1000,1000);
	}

	/**
	 * The null checks let this run when no recording has started, as onDestroy does.
	 */
	private void cacleVoiceTime(){
		if(taskVoice!=null){
			taskVoice.cancel();
		}
		if(timerVoice!=null){
			timerVoice.cancel();
		}
		timerVoice=null;
		taskVoice=null;
	}



	/**
	 * Holds voiceTime clamped to the range 4 to 12 for the bubble width.
	 */
	int limitVoiceTime=4;
	/**
	 * 语音长度
	 */
	private void setVoiceBg() {
		try {
			voiceLongTX.setText(voiceTime+"");
			if (voiceTime > 12) {
				limitVoiceTime =12;
			} else if (voiceTime < 4) {
				limitVoiceTime =4;
			} else {
				limitVoiceTime =voiceTime;
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mScreenWidth = dm.widthPixels;//屏幕宽度
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) right_ll_ptts.getLayoutParams();
			linearParams.width = (limitVoiceTime * mScreenWidth) / 18;
			right_ll_ptts.setLayoutParams(linearParams);
		} catch (Exception e) {
		}
	}

	/**播放控制消息*/
	private static final int VIEW_RESULT = 147;
	private static final int STOP_PALYER= 489616;
	/**
	 * Wraps the view at index 0 of a two-slot array, which is the layout handler unpacks.
	 */
	private void sendMsg(int what, BuPttAnimView buPttAnimView) {
		Message msg = new Message();
		msg.what = what;
		Object[] objects = new Object[2];
		objects[0] = buPttAnimView;
		msg.obj = objects;
		handler.sendMessage(msg);
	}

	/**
	 * Posts a stop only after successRecodeVoice has created handler, then hides the playback
	 * layout.
	 */
	private void deRecodeVoice() { // 删除录音播放
		if (ptt_content != null){
			if (handler != null &&  (null != ptt_content)) {
				sendMsg(STOP_PALYER, ptt_content);
			}
		}
		recodeVoice.setVisibility(View.GONE);
	}


	/**
	 * Starts the animation when constructed; after second × 1000 ms it posts a stop to
	 * playerHandler if that handler still exists. With voiceTime 0 the duration is zero.
	 */
	private class PlayTimerCount extends CountDownTimer {

		private BuPttAnimView pttAnimView;

		public PlayTimerCount(int second , BuPttAnimView pttAnimView) {
			super(second * 1000, 1000); //毫秒
			this.pttAnimView = pttAnimView;
			this.pttAnimView.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			Message msg = new Message();
			msg.what = STOP_PALYER;
			msg.obj = pttAnimView;
			if (playerHandler != null)
				playerHandler.sendMessage(msg);
		}

	}
	//----------------------------语音模块 ----------------------------------
	private SlingRecordHelper slingRecordHelper;

	private void setShareBtnSend() { // 改变分享语音按钮显示样式
		isRecognizerSuccess = true;
		btnAudio.setVisibility(View.VISIBLE);
		btnAudio.setImageResource(R.drawable.send);
		deleteBtn.setVisibility(View.VISIBLE);
		btnAudio1.setVisibility(View.GONE);
		successRecodeVoice();
	}

	private void setShareBtnVoice() { // 改变分享语音按钮显示样式
		isRecognizerSuccess = false;
		btnAudio1.setVisibility(View.VISIBLE);
		btnAudio1.setImageResource(R.drawable.mic);
		deleteBtn.setVisibility(View.GONE);
		btnAudio.setVisibility(View.GONE);
		deRecodeVoice();
	}
	/**
	 * A logged-out user gets the loader's default for an empty URL; a logged-in user gets the
	 * portrait, and loader errors are ignored.
	 */
	public void showUserHead(ImageView headIcon) {
		if(!UserTypeHolder.isLogin()){
			ImageLoaderHolder.displayImage4RoundHead("", headIcon);
		}else{
			final UserDetail detail = app.getUserInfo().getDetail ();
			if (detail != null){
				try{
					ImageLoaderHolder.displayImage4RoundHead(detail.getPortrait (), headIcon);
				}catch (Exception e){
				}
			}
		}
	}

	/**
	 * Shake feedback is registered only when isShakeCrash equals 1.
	 */
	@Override
	public void onResume () {
		// 打开shake功能
		if(RadioApplication.isShakeCrash == 1){
			PgyFeedbackShakeManager.register(this, "YOUR_PGYER_APP_ID");
		}
		super.onResume();
	}

	@Override
	public void onPause(){
		// Unregisters on every pause, whether or not onResume registered.
		PgyFeedbackShakeManager.unregister();
		super.onPause();
	}

	/**
	 * Stops playback and the counter, then nulls playerHandler so a countdown that finishes later
	 * posts nothing.
	 */
	@Override
	public void onDestroy () {
		CompAudioPlayer.getInstance().stop();
		cacleVoiceTime();
		slingRecordHelper =null;
		playerHandler=null;
		handler=null;
		ptt_content=null;
		super.onDestroy();
	}
}
