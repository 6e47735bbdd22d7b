/*
 * Builds the three tab fragments once in onCreate, reusing any that the fragment manager restored
 * by tag. It adds them hidden, then the RadioGroup shows one at a time. It also starts the shared
 * background pieces (message sender queue, city manager, chat receiver) and stops the two runners
 * in onDestroy. A static instance and a static location holder let other code reach this screen
 * and the shared location.
 */
package com.drarazo.jglh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.drarazo.jglh.chat.ChatNewMessageReceiver;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.JpushMessageTool;
import com.drarazo.jglh.common.taskpool.CacheSenderQueueRunner;
import com.drarazo.jglh.common.taskpool.MessageReceiver;
import com.drarazo.jglh.jgzx.TrafficRadioPlayerUnifyFragment;
import com.drarazo.jglh.misc.AMapLocationHolder;
import com.drarazo.jglh.misc.SystemParamHolder;
import com.drarazo.jglh.setting.RadioUserCenterFragment;
import com.drarazo.jglh.traffic.TrafficGroundFragment;
import com.drarazo.jglh.traffic.common.CityManager;
import com.drarazo.fm.protocol.ads.JpushMessage;
import com.drarazo.pta.R;

/**
 * The radio program's main screen: three tabs (the traffic ground map, the live radio, the user
 * centre), whose fragments all live while it does and are shown one at a time.
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = MainActivity.class.getSimpleName();

	/** The request a login started through UserTypeHolder answers; the user centre takes it. */
	public static final int USER_LOGIN = RadioUserCenterFragment.USER_LOGIN;

	/**
	 * These are the fragment tags. The index in this array is also the tab index used by
	 * fragments, TAB_IDS, GROUND, RADIO and USER, so all of them must keep the same order.
	 */
	static final String[] TABS = { TrafficGroundFragment.class.getName(),
			TrafficRadioPlayerUnifyFragment.class.getName(), RadioUserCenterFragment.class.getName() };
	static final int[] TAB_IDS = { R.id.main_tab_ground, R.id.main_tab_radio, R.id.main_tab_user };
	static final int GROUND = 0;
	static final int RADIO = 1;
	static final int USER = 2;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
	 * newer screen is not wiped when an older one is destroyed.
	 */
	private static MainActivity instance;
	private static AMapLocationHolder aMapLocationHolder;

	private final Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab has been shown yet, and showTab then skips the hide step.
	 */
	private int current = -1;
	private View rootView;
	/**
	 * True from onCreate until the start of onDestroy; isViewValidated exposes it.
	 */
	private boolean viewValidated = false;
	private CacheSenderQueueRunner messageSenderRunner;
	private CityManager cityManager;
	private MessageReceiver chatReceiver;

	public static MainActivity getInstance() {
		return instance;
	}

	/** The one location holder the screens share, made on first use around the last known point. */
	public static synchronized AMapLocationHolder getAMapLocationInstance(Context context) {
		// synchronized makes the null check and the creation one step, so two threads cannot make
		// two holders.
		if (aMapLocationHolder == null) {
			// The application context is kept instead of the caller's, so this long-lived holder
			// does not keep an activity alive.
			aMapLocationHolder = new AMapLocationHolder(context.getApplicationContext(), SystemParamHolder.getLasterPointer());
		}
		return aMapLocationHolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so code reached from the steps below can already find this
		// screen through getInstance.
		instance = this;
		initChildView(savedInstanceState, R.layout.activity_main, false);
		rootView = findViewById(R.id.main_root);
		viewValidated = true;
		// Closes StartupActivity once this layout is in place.
		finishStartup();

		messageSenderRunner = new CacheSenderQueueRunner();
		messageSenderRunner.start();
		cityManager = new CityManager();
		cityManager.init();
		chatReceiver = new ChatNewMessageReceiver();
		chatReceiver.start();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			// After a restart the fragment manager has already recreated the fragments under these
			// tags; finding them first avoids adding duplicates on top.
			fragments[i] = fm.findFragmentByTag(TABS[i]);
			if (fragments[i] == null) {
				fragments[i] = i == GROUND ? new TrafficGroundFragment()
						: i == RADIO ? new TrafficRadioPlayerUnifyFragment() : new RadioUserCenterFragment();
				ft.add(R.id.main_content, fragments[i], TABS[i]);
			}
			// Every fragment starts hidden, reused ones included, so only showTab decides which
			// one is visible.
			ft.hide(fragments[i]);
		}
		ft.commit();
		// Runs the transaction now, so the fragments are attached before tabs.check leads to
		// showTab.
		fm.executePendingTransactions();

		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					// An unknown id matches nothing and changes nothing.
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		// check fires the listener, which shows the ground tab and moves current from -1 to 0.
		tabs.check(TAB_IDS[GROUND]);
		handleJpush(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleJpush(intent);
	}

	/** A push message that came while the program was not running opens what it names. */
	private void handleJpush(Intent intent) {
		// Only intents that carry this flag set to true are handled; anything else, a plain launch
		// included, passes through.
		if (intent != null && intent.getBooleanExtra("jpushcoming_app_noopen", false)) {
			new JpushMessageTool(this, (JpushMessage) intent.getSerializableExtra("mJpushMessage")).processByMsgType();
		}
	}

	/** Shows tab index and hides the one shown before, telling the ground map when it comes and goes. */
	void showTab(int index) {
		// Reselecting the tab already shown does nothing, so the ground map gets no duplicate show
		// or hide.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		ft.show(fragments[index]);
		ft.commit();
		// Executed at once, so the visibility change is finished before the ground map is told
		// about it.
		getSupportFragmentManager().executePendingTransactions();
		TrafficGroundFragment ground = (TrafficGroundFragment) fragments[GROUND];
		// the ground map has its view only once this screen has started: before that it shows itself
		if (current == GROUND && ground.getView() != null) {
			ground.onHideGround();
		}
		current = index;
		// Now current is the new tab. For example, going from ground (0) to radio (1) calls only
		// onHideGround, and going back from 1 to 0 calls only onShowGround.
		if (current == GROUND && ground.getView() != null) {
			ground.onShowGround();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == USER_LOGIN) {
			// Login results go straight to the user centre fragment instead of through super.
			fragments[USER].onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first, so anything that checks isViewValidated stops treating this screen as
		// usable while it is torn down.
		viewValidated = false;
		if (chatReceiver != null) {
			chatReceiver.stop();
		}
		messageSenderRunner.stop();
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	public CacheSenderQueueRunner getMessageSenderRunner() {
		return messageSenderRunner;
	}

	public CityManager getCityManager() {
		return cityManager;
	}

	public Fragment getCurFragement() {
		// Null before the first tab has been shown.
		return current < 0 ? null : fragments[current];
	}

	public View getRootView() {
		return rootView;
	}

	public boolean isViewValidated() {
		return viewValidated;
	}

	/** StartupActivity keeps itself in startinstance until the main screen is up. */
	private static void finishStartup() {
		if (StartupActivity.startinstance != null) {
			StartupActivity.startinstance.finish();
		}
	}
}
