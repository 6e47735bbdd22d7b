/*
 * Runs a settings screen. On create, it loads the stored 0/1 preference flags from the application
 * object into four checkboxes, wires each settings row to its own screen or action, and starts a
 * background thread that measures the cache directory. Checkbox clicks flip the stored flag by
 * reading its current value rather than the checkbox state, so the two agree only because initView
 * syncs them first. The worker thread hands the formatted size to the handler, which writes it on
 * the UI thread. Results from the login and cache screens either relabel the login button or
 * restart the size count.
 */
package com.drarazo.jglh.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.drarazo.jglh.LoginActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedback;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.io.File;

public class RadioSelfFragment extends FragmentActivity{ 
	//列表项之一 修改密码相关
	public static final int USERSELF_CHANGEPSW  =  2001;
	private RadioApplication app;
	private RelativeLayout mRelativeLayout3;
	private RelativeLayout mRelativeLayout4; 
	private RelativeLayout mRelativeLayout5; 
	private RelativeLayout mRelativeLayout6; 
	private RelativeLayout mRelativeLayout7; 

	private RelativeLayout mRelativeLayout8;
	private TextView mCachesize;  
	
	private CheckBox  auto_play,net_wifi_plya ;
	protected  ImageButton btn_back;
	protected	
	TextView btnLogoff;  
	/**
	 * Request code for the cache screen; a RESULT_OK reply triggers a fresh size count.
	 */
	public static final int  CATCH_CLEAN = 12833;
	public static final String TAG = RadioSelfFragment.class.getSimpleName();
	/**
	 * Request code for LoginActivity; a RESULT_OK reply relabels the login button if user info is
	 * now set.
	 */
	public static final int USER_LOGIN = 12820;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		// Window flags and the no-title feature are set before super.onCreate and setContentView,
		// since requesting a window feature after the content is set throws.
		this.getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting); 
		app = (RadioApplication) getApplication();
		// initView reads every setting through app, so app must be assigned first.
		initView();
		
	}

	private void initView() {
		// The change-password row is bound to the usersetting_rl9 id, not rl3.
		mRelativeLayout3  = (RelativeLayout)findViewById(R.id.usersetting_rl9);
		mRelativeLayout4  = (RelativeLayout)findViewById(R.id.usersetting_rl4);
		mRelativeLayout5  = (RelativeLayout)findViewById(R.id.usersetting_rl5);
		mRelativeLayout6  = (RelativeLayout)findViewById(R.id.usersetting_rl6);
		mRelativeLayout7  = (RelativeLayout)findViewById(R.id.usersetting_rl7);
		mRelativeLayout8  = (RelativeLayout)findViewById(R.id.usersetting_rl8);
		mCachesize        = (TextView) findViewById(R.id.cachesize);
		auto_play=(CheckBox) findViewById(R.id.usersetting_rl1_checkbox); 
		net_wifi_plya=(CheckBox) findViewById(R.id.usersetting_rl2_checkbox2);
		jpush=(CheckBox) findViewById(R.id.usersetting_rl3_checkbox2); 
		callback=(CheckBox) findViewById(R.id.usersetting_rl4_checkbox2);
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		btnLogoff  = (TextView) findViewById(R.id.btn_setting_logoff); 
		btn_back.setOnClickListener(new OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each stored setting is an int where 1 means on, and any other value leaves its flag
		// false; for example, getSettingAutoPlay() returning 0 gives an unchecked box.
		boolean autoplay = false, netwifiplya = false, netjpushplya = false, netbackplya = false;
		if (app.getSettingAutoPlay() == 1) { 
			autoplay = true;
		} else { 
			autoplay = false;
		}

		auto_play.setChecked(autoplay);

		if (app.getSettingWIFIPlay() == 1) {
			netwifiplya = true;

		} else { 

			netwifiplya = false;
		}

		net_wifi_plya.setChecked(netwifiplya);

		if (app.getSettingJPush() == 1) {
			netjpushplya = true;
		} else { 
			netjpushplya = false;
		}

		// the stored JPush flag means "push disabled", so the box shows the inverse
		jpush.setChecked(!netjpushplya);

		if (app.getSettingCallBack() == 1) {
			netbackplya = true;
		} else {
			netbackplya = false;
		}

		callback.setChecked(netbackplya);
		
		
		
		
		mRelativeLayout3.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) { 
				// Without a login, the user is sent to sign in with USERSELF_CHANGEPSW as the
				// request code, and the password screen is not opened.
				if(!UserTypeHolder.isLogin()){
					UserTypeHolder.gotoLoginByData(RadioSelfFragment.this,USERSELF_CHANGEPSW);
	    			return;
	    		}else{
					Intent intent = new Intent(RadioSelfFragment.this, UserPasswordActivity.class);
					startActivity(intent);  
	    		} 
			}
		});
		
		mRelativeLayout4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RadioSelfFragment.this,OfflineMapActivity.class);
				startActivity(intent);
			}
		});
		
		mRelativeLayout5.setOnClickListener(new OnClickListener() { //clear cache 
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RadioSelfFragment.this,CacheActivity.class);
				// Started for a result so that returning with RESULT_OK recounts the cache size in
				// onActivityResult.
				startActivityForResult(intent ,CATCH_CLEAN);
			}
		});
		mRelativeLayout6.setOnClickListener(new OnClickListener() { //help
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RadioSelfFragment.this,HelpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SHOW_ACTION", "SHOW_HELP"); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mRelativeLayout7.setOnClickListener(new OnClickListener() { //jian yi fan kui
			
			@Override
			public void onClick(View arg0) { 
				PgyFeedback.getInstance().show(RadioSelfFragment.this,null);   
			}
		});
		mRelativeLayout8.setOnClickListener(new OnClickListener() { //about
			
			@Override
			public void onClick(View arg0) {

				Intent intent=new Intent(RadioSelfFragment.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		
		auto_play.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				// Toggles from the stored value, not from the checkbox's new state: a stored 0
				// becomes 1, and anything else becomes 0.
				if(app.getSettingAutoPlay()==0)
				{ 
					app.setSettingAutoPlay(1);

				}
				else
				{ 
					app.setSettingAutoPlay(0);
				}
			
			}

		}); 

		
		net_wifi_plya.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				if(app.getSettingWIFIPlay()==0)
				{ 
					app.setSettingWIFIPlay(1);
				}
				else
				{ 
					app.setSettingWIFIPlay(0);
				}
			}
		});
	 

		jpush.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {  
				// A stored 1 means push is off, so going from 0 to 1 stops JPush; otherwise the
				// flag is set back to 0 and push resumes, matching the inverted checkbox.
				if (app.getSettingJPush() == 0) { 
					app.setSettingJPush(1);
					JPushInterface.stopPush(getApplicationContext());
				} else { 
					app.setSettingJPush(0);
					JPushInterface.resumePush(getApplicationContext());
				} 
			}
		});
		

		callback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The static isShakeCrash mirrors this flag, and onResume checks it, so the change
				// takes effect the next time this screen resumes.
				if (app.getSettingCallBack() == 0) {
					app.setSettingCallBack(1);
					RadioApplication.isShakeCrash = 1;

				} else {
					app.setSettingCallBack(0);
					RadioApplication.isShakeCrash = 0;
				}
			}
		});
		
		

		app = (RadioApplication) getApplication(); 
		UserInformation info = app.getUserInfo();
		// The button label follows whether user info is present: log out when it is set, log in
		// when it is null.
		if(info != null){
			DebugHelper.d(TAG, "userinfo != null ");
			btnLogoff.setText("退出登录");
		} else{
			DebugHelper.d(TAG, "userinfo == null");
			btnLogoff.setText("登录");
		}

		btnLogoff.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				try{
					UserInformation info = app.getUserInfo();
					if(info != null){
						// Logging out installs a new Authority with a fixed uid, clears the stored
						// user and the last-login user, wipes the chat session database, and then
						// closes this screen.
						Authority authority = new Authority();
						authority.setUid("u000000");
						RadioApplication.setAuthority(authority);  //重新设置Authority
						app.setUserInfo(null);
						app.saveLastLoginUser(null);
						app.getChatSessionPersistence().clearSessionDB();  //清除对话数据
						btnLogoff.setText("登录");  
						finish();
					} else{
						Intent intent = new Intent(RadioSelfFragment.this, LoginActivity.class);
						// source 1 is passed to LoginActivity, and the result comes back under
						// USER_LOGIN.
						intent.putExtra("source", 1);
						startActivityForResult(intent, USER_LOGIN);
					}
				}catch(Exception e){
				}
			}
		});
		
		// The cache size is counted once at startup; the text view keeps its layout value until
		// the handler posts.
		lodingData(FileHolder.getDirRoot(this));
	}
	

	  


	@Override
	public void onResume() {
		super.onResume();
		DebugHelper.d(TAG, "onResume");
		// Shake feedback is registered only while the callback flag is 1 and this screen is in the
		// foreground; onPause always unregisters it.
		if(RadioApplication.isShakeCrash==1){
			PgyFeedbackShakeManager.register(this,"PGYER_APP_ID_PLACEHOLDER");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		PgyFeedbackShakeManager.unregister();
	}
	/**
	 * Varargs wrapper so callers can pass one or more directory paths.
	 */
	private void lodingData(final String... paths) {
		lodingData2(paths);
	}
	private void lodingData2(final String[] paths) {
		// The size walk runs off the main thread, and its result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long rst = 0L;
				if( paths != null){
					for (String path : paths) {
						// Empty paths and paths that are missing or are not directories are
						// skipped; a failing size read leaves rst unchanged.
						if(StringUtils.isEmpety(path)){
							 continue;
						}
						File file = new File(path);
						if(file == null || !file.exists() || !file.isDirectory()){
							continue;
						}
						try {
							// rst takes the size returned for this directory; with the single root
							// path passed by this class, that is the whole result.
							rst = FileSizeHolder.getFileSizes(file);
						} catch (Exception e) {
							rst += 0;
						}
					} 
					// Message 1 carries the formatted size string and is sent even when every path
					// was skipped, giving the formatted form of 0.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = FileSizeHolder.formatFileSize(rst);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	private CheckBox jpush; 
	private CheckBox callback;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, including USERSELF_CHANGEPSW, are ignored here.
		switch (requestCode){
			case USER_LOGIN:{
				if(resultCode == RESULT_OK){
					UserInformation info = app.getUserInfo();
					if(info != null){
						btnLogoff.setText("退出登录");
					}
				}
			}break;
			case CATCH_CLEAN:{
				if(resultCode == RESULT_OK){
					lodingData(FileHolder.getDirRoot(this));
				}
			}break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {     
			switch (msg.what) {     
			case 1: 
				mCachesize.setText((String)msg.obj);
				break;     
			}     
		};     
	};  
}
