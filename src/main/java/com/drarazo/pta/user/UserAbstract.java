/*
 * Base activity for the user center screen that builds three logic objects, for profile settings,
 * vehicle and points, and routes activity results to them. onCreate sets the layout and action
 * bar, creates the logic objects, then registers an image handler whose result becomes the user
 * icon. onActivityResult forwards each result to the settings logic, the car logic and the image
 * handler in that order, so all three must exist before any result arrives.
 */
package com.drarazo.pta.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.ImageProcessHandler;
import com.drarazo.pta.widget.BuActionBar;

public abstract class UserAbstract extends PtaActivity implements UserSetsMaster, UserCarMaster, UserIntegralMaster {

	protected UserSetLogic userSetLogic;

	protected UserCarLogic userCarLogic;

	protected UserIntegralLogic userIntegralLogic;

	private ImageProcessHandler imageProcessHandler;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.pta_user_center);

		initUIandLogic();

		imageProcessHandler = new ImageProcessHandler(this, new ImageProcessHandler.ImageProcessListener() {
			@Override
			public void toSetImage(Activity context, Intent data) {
				// The processed image arrives as a string extra named "output", which is handed to
				// the settings logic as the new icon.
				userSetLogic.setUserIcon(data.getExtras().getString("output"));
			}
		});

	}

	public void initUIandLogic() {
		// 用户信息界面初始化以及数据的获取
		userSetLogic = new UserSetLogic(this);
		userSetLogic.initUI();

		// 车辆选择与认证信息显示.
		userCarLogic = new UserCarLogic(this, new UserCarViewHolder());
		userCarLogic.initUI();

		// 积分显示
		userIntegralLogic = new UserIntegralLogic(this, new UserIntegralViewHolder());
		userIntegralLogic.initUI();
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.user_my_info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 用户信息界面的相关回调.
		userSetLogic.onActivityResult(requestCode, resultCode, data);

		// 车俩信息中的回调
		userCarLogic.onActivityResult(requestCode, resultCode, data);

		imageProcessHandler.onActivityResult(requestCode, resultCode, data);

	}

}
