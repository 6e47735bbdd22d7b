package com.drarazo.jglh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.taskpool.CacheSenderQueueRunner;
import com.drarazo.jglh.common.taskpool.MessageReceiver;
import com.drarazo.jglh.jgzx.TrafficRadioPlayerUnifyFragment;
import com.drarazo.jglh.misc.AMapLocationHolder;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.SystemParamHolder;
import com.drarazo.jglh.traffic.common.CityManager;
import com.drarazo.pta.R;

/**
 * The radio program's main screen: three tabs (the traffic ground map, the live radio, the user
 * centre), whose fragments all live while it does and are shown one at a time.
 *
 * The ground and user tabs, the chat poller and the start-up screen are named by class, not imported, so
 * this screen builds and runs while they need classes that are not built yet: such a tab stays
 * empty (see the README, "Not yet in the build").
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = MainActivity.class.getSimpleName();

	/** The request a login started through UserTypeHolder answers; the user centre takes it. */
	public static final int USER_LOGIN = 12820;

	static final String[] TABS = { "com.drarazo.jglh.traffic.TrafficGroundFragment",
			TrafficRadioPlayerUnifyFragment.class.getName(), "com.drarazo.jglh.setting.RadioUserCenterFragment" };
	static final int[] TAB_IDS = { R.id.main_tab_ground, R.id.main_tab_radio, R.id.main_tab_user };
	static final int GROUND = 0;
	static final int RADIO = 1;
	static final int USER = 2;

	private static MainActivity instance;
	private static AMapLocationHolder aMapLocationHolder;

	private final Fragment[] fragments = new Fragment[TABS.length];
	private int current = -1;
	private View rootView;
	private boolean viewValidated = false;
	private CacheSenderQueueRunner messageSenderRunner;
	private CityManager cityManager;
	private MessageReceiver chatReceiver;

	public static MainActivity getInstance() {
		return instance;
	}

	/** The one location holder the screens share, made on first use around the last known point. */
	public static synchronized AMapLocationHolder getAMapLocationInstance(Context context) {
		if (aMapLocationHolder == null) {
			aMapLocationHolder = new AMapLocationHolder(context.getApplicationContext(), SystemParamHolder.getLasterPointer());
		}
		return aMapLocationHolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		initChildView(savedInstanceState, R.layout.activity_main, false);
		rootView = findViewById(R.id.main_root);
		viewValidated = true;
		finishStartup();

		messageSenderRunner = new CacheSenderQueueRunner();
		messageSenderRunner.start();
		cityManager = new CityManager();
		cityManager.init();
		chatReceiver = (MessageReceiver) create("com.drarazo.jglh.chat.ChatNewMessageReceiver");
		if (chatReceiver != null) {
			chatReceiver.start();
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			fragments[i] = fm.findFragmentByTag(TABS[i]);
			if (fragments[i] == null) {
				fragments[i] = i == RADIO ? new TrafficRadioPlayerUnifyFragment() : (Fragment) create(TABS[i]);
				if (fragments[i] != null) {
					ft.add(R.id.main_content, fragments[i], TABS[i]);
				}
			}
			if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		fm.executePendingTransactions();

		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		tabs.check(TAB_IDS[GROUND]);
	}

	/** Shows tab index and hides the one shown before, telling the ground map when it comes and goes. */
	void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0 && fragments[current] != null) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] != null) {
			ft.show(fragments[index]);
		}
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
		if (current == GROUND) {
			call(fragments[GROUND], "onHideGround");
		}
		current = index;
		if (current == GROUND) {
			call(fragments[GROUND], "onShowGround");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == USER_LOGIN && fragments[USER] != null) {
			fragments[USER].onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		viewValidated = false;
		if (chatReceiver != null) {
			chatReceiver.stop();
		}
		messageSenderRunner.stop();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public CacheSenderQueueRunner getMessageSenderRunner() {
		return messageSenderRunner;
	}

	public CityManager getCityManager() {
		return cityManager;
	}

	public Fragment getCurFragement() {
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
		try {
			Activity startup = (Activity) Class.forName("com.drarazo.jglh.StartupActivity").getField("startinstance").get(null);
			if (startup != null) {
				startup.finish();
			}
		} catch (ReflectiveOperationException e) {
			DebugHelper.d(TAG, "no start-up screen: " + e);
		}
	}

	/** An instance of the named class, or null while that class is not in the build. */
	private static Object create(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (ReflectiveOperationException e) {
			DebugHelper.e(TAG, className + " is not in the build: " + e);
			return null;
		}
	}

	private static void call(Fragment fragment, String method) {
		if (fragment != null) {
			try {
				fragment.getClass().getMethod(method).invoke(fragment);
			} catch (ReflectiveOperationException e) {
				DebugHelper.e(TAG, method + ": " + e);
			}
		}
	}
}
