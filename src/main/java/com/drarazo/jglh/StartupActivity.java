/*
 * Shows the splash screen and keeps it up until a set of start-up jobs report back, then opens
 * MainActivity. checkVersion starts Vitamio setup, the ad sync and start-up image, login or
 * anonymous uid setup, and the time and program syncs. Each job adds to syncCount before it starts
 * and calls decrAndLeave when it ends, and a count of zero starts MainActivity. A shown ad can add
 * a countdown, and its detail page holds one more count until it returns. On a first run
 * GuidActivity opens instead, and a separate timer opens MainActivity after five seconds whatever
 * the count.
 */
package com.drarazo.jglh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.ads.ADJglh;
import com.drarazo.fm.protocol.ads.ADSyncHandler;
import com.drarazo.fm.protocol.ads.AdInfo;
import com.drarazo.jglh.action.ActionDetailActivity;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.GenerallyHolder;
import com.drarazo.jglh.misc.JRunnable;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.auth.AuthConnectHandler;
import com.drarazo.protocol.auth.AuthConnectListener;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.auth.LoginHandler;
import com.drarazo.protocol.auth.LoginListener;
import com.drarazo.protocol.platform.TimerSyncHandler;
import com.drarazo.protocol.platform.TimerSyncListener;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.protocol.user.UserInformationHandler;
import com.drarazo.protocol.user.UserInformationListener;
import com.drarazo.pta.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends BaseActivity {

	public static final String TAG = StartupActivity.class.getSimpleName();

	/**
	 * Set once the Vitamio setup task has finished.
	 */
	protected boolean mpInitialized = false;

	protected boolean dataInitialized = false;

	/**
	 * True from onCreate until onDestroy.
	 */
	private boolean isViewValidated = false;

	/**
	 * Seconds elapsed in the ad countdown; beginTime resets it to 0.
	 */
	protected int ticks;

	protected ViewPager viewPager;

	/**
	 * Changed only through the synchronized addLeave and decrAndLeave.
	 */
	private int syncCount = 0; // 前置工作完成以后退出初始界面
	
	private ADJglh mADJglh;
	List<String> adImageList = new ArrayList<String>();  //广告图片 导航页
	List<String> zxadImageList = new ArrayList<String>(); //广告图片 直播（主播）页
	
	/**
	 * Length of the ad countdown in seconds; beginTime replaces the default 3 with the ad's
	 * interval.
	 */
	public int CODE_INTERVAL = 3;
	
	private ImageView iv ;
	private Button tomainButton ;
	protected Timer timer = null;
	protected TimerTask task;
	
	protected Timer timer2 = null;
	protected TimerTask task2;

	
	/**
	 * Set to the newest instance in onCreate and never cleared here, so it stays set after
	 * onDestroy.
	 */
	public static StartupActivity startinstance = null;

	protected synchronized void addLeave(int count) {
		syncCount += count;
	}
	
	/**
	 * Any decrement that leaves the count at zero or below calls _leaveStartup, not only the first
	 * one.
	 */
	protected synchronized void decrAndLeave() {
		int aa = --syncCount;
		if (aa <= 0) {
			_leaveStartup();
		}
	}

	protected void _leaveStartup() {
		Intent intent = new Intent(StartupActivity.this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isViewValidated = true;
		startinstance = this;

		// jpush
		RadioApplication app = (RadioApplication) this.getApplication();
		// A setting of 1 stops JPush delivery for this install.
		if(app.getSettingJPush()==1){
			JPushInterface.stopPush(getApplicationContext());
		}
		// Copies the crash-callback setting into the static flag that onResume here and in
		// UpdateActivity check before registering shake feedback.
		if(app.getSettingCallBack()==1){
			RadioApplication.isShakeCrash = 1;
		}else{
			RadioApplication.isShakeCrash = 0;
		}
		
		// On a first run the guide screen replaces this one, and the activity finishes without
		// starting any start-up jobs or timers.
		if (app.isFirstTimeRunning()) {
			super.onCreate(savedInstanceState);
			Intent intent = new Intent(StartupActivity.this, GuidActivity.class);
			startActivity(intent);
			finish();
		} else {
			initChildView(savedInstanceState, R.layout.activity_startup, false);
			iv = (ImageView) findViewById(R.id.jglh_ad);
			tomainButton = (Button) findViewById(R.id.actionButton1);
			// The fallback timer is armed before the jobs start, so MainActivity opens after five
			// seconds even if some job never reports back.
			IWILLBEIN();
			checkVersion();
		}
		
	}
	
	private void IWILLBEIN() {
		timer2 = new Timer();
		task2 = new TimerTask() {
			
			@Override
			public void run() {
				_leaveStartup();
			}
		};
		// First run after 5000 ms, then again every 1000 ms until onPause cancels timer2.
		timer2.schedule(task2, 5000,1000);
	}

	/**
	 * Gets the per-second ticks posted from the countdown timer thread and runs on the main
	 * looper, so it can change the button text. With CODE_INTERVAL 5, ticks 1 to 4 show 4, 3, 2
	 * and 1 above the skip label; tick 5 releases the count added in onLoadingComplete and stops
	 * the timer.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@SuppressLint("DefaultLocale")
				@Override
				public boolean handleMessage(Message msg) {

					ticks++;

					if (ticks >= CODE_INTERVAL) {
						decrAndLeave();
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (task != null) {
							task.cancel();
							task = null;
						}
					} else {
						String info = new StringBuilder(String.valueOf((CODE_INTERVAL - ticks))).append("\n跳过").toString();
						tomainButton.setText(info);
					}
					return true;
				}

			});
	
	/**
	 * Restarts the countdown for mTime seconds, with the first tick after one second. The caller
	 * must have added one count, which the handler releases at the last tick.
	 */
	private void beginTime(int mTime) {
		CODE_INTERVAL = mTime;
		ticks = 0;
		timer = new Timer();
		task = new TimerTask(){
			@Override
			public void run() {
				// Only posts to the main-looper handler, so the timer thread never touches views.
				handler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public void onDestroy() {
		isViewValidated = false;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		JPushInterface.onResume(getApplicationContext());
		
		if(RadioApplication.isShakeCrash == 1){
			PgyFeedbackShakeManager.register(StartupActivity.this, "YOUR_PGYER_APP_ID");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		
		// Stopping both timers halts the countdown and the five-second fallback. Neither is
		// scheduled again on resume, and a countdown stopped here never releases its count.
		if(timer != null){
			timer.cancel();
		}
		timer = null;
		
		if(timer2!=null){
			timer2.cancel();
		}
		timer2 = null;
		
		if(task!=null){
			task.cancel();
		}
		task = null;

		if(task2!=null){
			task2.cancel();
		}
		task2 = null;
		
		
		JPushInterface.onPause(getApplicationContext());
		PgyFeedbackShakeManager.unregister();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugHelper.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adds one count for the Vitamio setup, which runs off the UI thread; onPostExecute runs on
	 * the UI thread and releases it.
	 */
	protected void initialize() {
		mpInitialized = false;
		addLeave(1);
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// getIdentifier returns 0 if no raw resource named libarm is packaged.
				int avcID = getResources().getIdentifier("libarm", "raw",
						getPackageName());

				Vitamio.initialize(StartupActivity.this, avcID);

				// Always true, so every run that returns marks the player as initialized.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean inited) {
				if (inited)
					mpInitialized = true;
				decrAndLeave();
			}
		}.execute();
	}

	/**
	 * Released on both outcomes; on success the fetched profile is stored in the application.
	 */
	protected void getUserInformation(String userId) {

		addLeave(1);
		UserInformationHandler handler = new UserInformationHandler(
				new UserInformationListener() {
					@Override
					public void getUserInfoSuccess(UserInformation info) {
						RadioApplication app = (RadioApplication) getApplication();
						app.setUserInfo(info);
						decrAndLeave();
					}

					@Override
					public void getUserInfoFailed(int error) {
						decrAndLeave();
					}
				});
		handler.getUserInfo(userId);
	}

	/**
	 * Both outcomes start the next job before releasing this one, so the count cannot touch zero
	 * in between. Failure falls back to an anonymous uid via loginTemp; success stores the
	 * Authority and fetches the user's profile.
	 */
	protected void login(String user, String password) {
		addLeave(1);
		LoginHandler handler = new LoginHandler(new LoginListener() {
			@Override
			public void loginFailed(int error) {
				loginTemp();
				decrAndLeave();
			}

			@Override
			public void loginSuccess(String uid, String token, long expired) {
				Authority authority = new Authority();
				authority.setUid(uid);
				authority.setToken(token);
				authority.setExpired(expired);
				RadioApplication.setAuthority(authority);
				getUserInformation(uid);
				decrAndLeave();
			}
		}, getMainLooper());
		handler.login(user, password);
	}

	/**
	 * Asks for an anonymous uid. Success stores it as the Authority and as the app's saved temp
	 * uid; failure uses the fixed uid u00000 without saving it, so the next start asks again.
	 */
	protected void loginTemp() {
		addLeave(1);
		AuthConnectHandler handler = new AuthConnectHandler(
				new AuthConnectListener() {
					@Override
					public void connectSuccess(String uid) {
						Authority authority = new Authority();
						authority.setUid(uid);
						RadioApplication.setAuthority(authority);
						RadioApplication.getApplication().setTempUid(uid);
						decrAndLeave();
					}

					@Override
					public void connectFailed(int errorcode) {
						Authority authority = new Authority();
						authority.setUid("u00000");
						RadioApplication.setAuthority(authority);
						decrAndLeave();
					}
				});
		handler.connect();
	}

	/**
	 * A saved anonymous uid is reused with no network call and no count; only when none is saved
	 * does loginTemp add a job.
	 */
	protected void getTempUid() {
		RadioApplication app = (RadioApplication) getApplication();
		String uid = app.getTempUid();
		if (uid == null) {
			loginTemp();
		} else {
			Authority authority = new Authority();
			authority.setUid(uid);
			RadioApplication.setAuthority(authority);
		}
	}

	/**
	 * The count added first and released at the end keeps syncCount above zero while the login,
	 * time and program jobs are being started.
	 */
	protected void syncGlobalInfo() {
		addLeave(1);
		RadioApplication app = (RadioApplication) getApplication();
		String lastUser = app.getLastLoginUser();
		if (lastUser != null) {
			String password = app.getUserPassword(lastUser);
			if (password != null) {
				login(lastUser, password);
			} else {
				getTempUid();
			}
		} else {
			getTempUid();
		}

		addLeave(1);
		// The application's time and program syncs call back through these runnables, and each
		// releases one count.
		app.synchTimer(new Runnable() {
			@Override
			public void run() {
				decrAndLeave();
			}
		});

		addLeave(1);
		app.syncPrograms(new Runnable() {
			@Override
			public void run() {
				decrAndLeave();
			}
		});

		decrAndLeave();
	}

	/**
	 * Reads the stored ad properties right after calling syncAD, before its listener has
	 * necessarily run, so the start-up image comes from an earlier saved sync.
	 */
	public void loadAD() {
		addLeave(1);
		ADSyncHandler handler  = new ADSyncHandler(new CommonGeneralListener<String>(){
			
			
			@Override
			public void onSuccess(int ret, String msg, String res) {
				try {
					Type listType = new TypeToken<LinkedList<AdInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<AdInfo> users = gson.fromJson(res, listType);
					if (users.size() > 0) {
						mADJglh = new ADJglh();
						mADJglh.setmAdInfoList(users);
					}
				
					if(mADJglh!=null && mADJglh.getmAdInfoList().size()>0){
						for (AdInfo AdInfoItem : mADJglh.getmAdInfoList()) {
							if(AdInfoItem.getResType()==0){
								adImageList.add(AdInfoItem.getImage());
							}else if(AdInfoItem.getResType()==1){
								zxadImageList.add(AdInfoItem.getImage());
							}
						}
					}
					GenerallyHolder.setP("prop_adjglh_info_url", res);
					GenerallyHolder.setP("prop_adjglh_pic_url", StringUtils.join(adImageList, "\n"));
					GenerallyHolder.setP("prop_zxadjglh_pic_url", StringUtils.join(zxadImageList, "\n"));
					
					decrAndLeave();
				} catch (Exception e) {
					
					decrAndLeave();
				}
				
			}

			@Override
			public void onFailed(int errorcode, String msg) {
				
				decrAndLeave();
			}
			
		},Looper.getMainLooper());
		handler.syncAD();
		 // Rebuilds mADJglh from the stored JSON, the same response that produced the stored
		 // picture list, so positions in both agree.
		 getStorAdInfo(GenerallyHolder.getP("prop_adjglh_info_url"));
		String picurl = GenerallyHolder.getP("prop_adjglh_pic_url");
		// 显示起始页图片
		if(null != picurl) {
			String[] urls = picurl.split("\n");
			 if (urls.length > 0) {
				// The pick is clamped to a valid index; with three URLs, a value of 3 becomes 0.
				luckNum = GenerallyHolder.randomInt2(0, urls.length) ;
				if(luckNum<0  ||luckNum>urls.length-1) {
					luckNum = 0;
				}
			    String url = UrlHolder.getResoucresUrl(urls[luckNum]);
			    // getStartAd counts only resType 0 entries, the same way the picture list was
			    // built. For ads [A type 0, B type 1, C type 0] the URLs are A and C, and luckNum
			    // 1 gives C.
			    final AdInfo luckAd = getStartAd(luckNum);
			    ImageLoaderHolder.displayImage(url, iv, new ImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed image leaves the skip button hidden and starts no countdown, so
						// only the other jobs or the fallback timer end the screen.
						iv.setVisibility(View.GONE);
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						if(luckAd!=null){
							 int luckSec = luckAd.getInterval();
							 // An interval of 2 seconds or less gets no countdown and no extra
							 // count.
							 if(luckSec>2){
								 addLeave(1);
								 beginTime(luckSec);
							 }
						}
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 处理广告点击事件
								if(luckAd!=null) jumpAD(luckAd);
							}
						});
						tomainButton.setVisibility(View.VISIBLE);
						tomainButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Skipping starts MainActivity at once and ignores any outstanding
								// count.
								_leaveStartup();
							}
					   });
					}

					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		     }		 
		}else {
			// With no stored picture, this extra count is released only when the JRunnable runs.
			addLeave(1);
			 new JRunnable() {
					public void run() {
						decrAndLeave(); }
					}.startDelay(2000);
		}
		   
	}
	
	/**
	 * On any failure mADJglh stays as it was; an empty list also leaves it unchanged.
	 */
	private void getStorAdInfo(String res) {
		try {
			Type listType = new TypeToken<LinkedList<AdInfo>>() {
			}.getType();
			Gson gson = new Gson();
			LinkedList<AdInfo> users = gson.fromJson(res, listType);
			if (users.size() > 0) {
				mADJglh = new ADJglh();
				mADJglh.setmAdInfoList(users);
			}
		} catch (Exception e) {
			
		}		
	}
	
	protected int luckNum = 0;
	
	/**
	 * Returns null when no ads are loaded or fewer than index+1 of them have resType 0.
	 */
	private AdInfo getStartAd(int index) {
		if (mADJglh == null || mADJglh.getmAdInfoList() == null) {
			return null;
		}
		int i = 0;
		for (AdInfo item : mADJglh.getmAdInfoList()) {
			if (item.getResType() == 0) {
				if (i == index) {
					return item;
				}
				i++;
			}
		}
		return null;
	}
	
	/**
	 * Types 1 and 2 open the ad detail page with the ad's id, URL and share data; every other type
	 * does nothing.
	 */
	private void jumpAD(AdInfo luckAdInfo) {
		if(luckAdInfo.getType()==0){//无动作
	
		}else if(luckAdInfo.getType()==1 || luckAdInfo.getType()==2){
			// 打开界面
			Action action = new Action();
			action.setId(luckAdInfo.getActionId());//广告id
			action.setUrl(luckAdInfo.getUrl());//广告地址
			action.setShareUrl(luckAdInfo.getShareUrl());//分享url
			action.setShareContent(luckAdInfo.getShareContent());//分享内容
			showActionDetail(action);
		}
	}
	
	/**
	 * The count added here keeps startup open while the detail page is showing; onActivityResult
	 * releases it for request code 100.
	 */
	protected void showActionDetail(Action action) {
		addLeave(1);
		if (action != null) {
			Intent intent = new Intent(this, ActionDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("action", action);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 100:
			decrAndLeave();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds one count of its own while the jobs start and releases it at the end. Example with no
	 * stored picture and a saved login: the count climbs to 8, and syncGlobalInfo and this method
	 * release two. Six completions then bring it to zero: Vitamio, the ad sync, the delay, the
	 * login chain, the time sync and the program sync.
	 */
	public void checkVersion() {
		addLeave(1);
		initialize();
		loadAD();
		syncGlobalInfo();
		decrAndLeave();
	}

	/**
	 * Stores the server time on success. Both outcomes release a count this method never adds, so
	 * a caller must add one first.
	 */
	public void synchTimer() {
		TimerSyncHandler handler = new TimerSyncHandler(
				new TimerSyncListener() {

					@Override
					public void syncTimeFailed(int error) {
						decrAndLeave();
					}

					@Override
					public void syncTimeSuccess(long t) {
						RadioApplication.setServiceTimeInMills(t);
						decrAndLeave();
					}

				}, getMainLooper());
		handler.syncTimer();
	}

}
