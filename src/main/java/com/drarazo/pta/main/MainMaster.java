/*
 * Groups the main screen's parts. MainLogic owns a MainViewHolder of header widgets and a
 * ViewPager; the pager's one page comes from PageOneLogic through MainPagerAdapter, and
 * MainPageChangeListener sends page selections to updateUI(int). initUI must run before updateUI,
 * startSyncNewsFlash or any click, because those use views and giftHasNewLogic created there. Each
 * resume refreshes page one and posts a delayed message that fills the user name and avatar. A
 * timer polls for new gifts, and the gift badge's tag records which drawable the badge shows.
 */
package com.drarazo.pta.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm.gift.GiftHasNewMaster;
import com.drarazo.fm.gift.Shake;
import com.drarazo.pta.Login;
import com.drarazo.pta.Protocol.User.UserDetail;
import com.drarazo.pta.Protocol.User.UserInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.alarm.AlarmSyncMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.drarazo.pta.db.UserDetailHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.more.More;
import com.drarazo.pta.user.GetUserInfoMaster;
import com.drarazo.pta.user.UserCenter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuCircularImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

interface MainMaster {

	class MainLogic extends UILogic<PtaActivity, MainViewHolder> implements PtaUI, AlarmSyncMaster, GetUserInfoMaster, GiftHasNewMaster {

		GiftHasNewLogic giftHasNewLogic;
		/**
		 * Views shown by the pager. initUI adds page one's root, and the adapter keeps this same
		 * list.
		 */
		private ArrayList<View> pages = new ArrayList<View>();

		/**
		 * Created with the logic. After stopSyncNewsFlash cancels it, it accepts no new tasks, so
		 * scheduling only works before the stop.
		 */
		private Timer timer = new Timer();

		private MainPageOneMaster.PageOneLogic pageOneLogic;
		private Handler handler = null;
		private AlarmSyncLogic alarmSyncLogic;

		private GetSetImageHolder getSetImageHolder;

		public MainLogic(PtaActivity t) {
			super(t, new MainViewHolder());
			pageOneLogic = new MainPageOneMaster.PageOneLogic(t);
			alarmSyncLogic = new AlarmSyncLogic(mActivity, AlarmSyncType.NEWS_FLASH);
			this.getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC);
			this.getSetImageHolder.setToSmall(true);
			// Every message, whatever its what value, reloads the header for the current uid. The
			// locally stored detail is used when present. Otherwise a remote lookup fills the
			// header on success, and a failure leaves the header unchanged.
			handler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final String uid = PtaApplication.getAccoutInfo().getUid();
					UserDetail userDetail = UserDetailHolder.query(uid);
					if (null != userDetail) {
						updateUserInfo(userDetail);
					} else {
						GetUserInfoLogic getUserInfoLogic = new GetUserInfoLogic(((PtaActivity) mActivity).getMainLooper());
						getUserInfoLogic.getUserInfo(uid, new GetUserInfoListener() {
							@Override
							public void onSuccess(UserInformation cuser) {
								updateUserInfo(cuser.getDetail());
							}

							@Override
							public void onFailed(int error) {

							}
						});
					}
					// Returning false lets the Handler also run its own handleMessage, which does
					// nothing for a plain Handler.
					return false;
				}
			});
		}

		@Override
		public void onClick(View v) {
			// The avatar opens the user center when a password is stored or a third-party account
			// is bound. Otherwise the login screen is started for a result.
			if (v.getId() == mViewHolder.user_info_icon.getId()) {// 用户个人中心
				if (AccoutInfoHolder.isHasPassword() || ThirdAccoutInfoHolder.hasBindAccount(((PtaActivity) mActivity).cuid)) {
					StartHelper.startActivity(mActivity, UserCenter.class);
				} else {
					StartHelper.start4ResultActivity(mActivity, Login.class, 53505);
				}
			} else if (v.getId() == mViewHolder.main_gift.getId()) {// 礼物
				Intent intent = new Intent(mActivity, Shake.class);
				Bundle bundle = new Bundle();
				// Stays -1 when the tag is missing or is not a number, so the badge then counts as
				// showing no new gift.
				int hasNew = -1;
				try {
					hasNew = Integer.valueOf(mViewHolder.main_gift_has_new.getTag().toString());
				} catch (Exception e) {
				}
				// The flag is true only when the badge's tag holds the new-gift drawable id, as
				// rstCallback sets it.
				bundle.putBoolean("hasNew", R.drawable.ic_gift_has_new == hasNew);
				intent.putExtras(bundle);
				StartHelper.start4ResultActivity(mActivity, intent, 54017);
				// The badge is cleared as soon as the gift screen is opened.
				noHasNewPrize();
			} else if (v.getId() == mViewHolder.main_setting.getId()) {// 设置
				StartHelper.start4ResultActivity(mActivity, More.class, 53761);
			}
		}

		@Override
		public void initUI(Object... params) {
			// Page one is built first, so its root view is in pages before the adapter is created.
			pageOneLogic.initUI(params);
			pages.add(pageOneLogic.getRootView());
			mViewHolder.user_info_icon = (BuCircularImageView) mActivity.findViewById(R.id.user_info_icon);
			mViewHolder.main_user_name = (TextView) mActivity.findViewById(R.id.main_user_name);
			mViewHolder.main_page_view = (ViewPager) mActivity.findViewById(R.id.main_page_view);
			mViewHolder.main_page_view.setAdapter(new MainPagerAdapter(pages));
			mViewHolder.main_page_view.setOnPageChangeListener(new MainPageChangeListener(this));
			mViewHolder.main_station_name = (Button) mActivity.findViewById(R.id.main_station_name);

			mViewHolder.main_gift = (ImageButton) mActivity.findViewById(R.id.main_gift);
			mViewHolder.main_gift_has_new = (ImageView) mActivity.findViewById(R.id.main_gift_has_new);

			mViewHolder.main_setting = (ImageButton) mActivity.findViewById(R.id.main_setting);

			mViewHolder.user_info_icon.setOnClickListener(this);
			mViewHolder.main_user_name.setOnClickListener(this);
			mViewHolder.main_gift.setOnClickListener(this);
			mViewHolder.main_setting.setOnClickListener(this);
			// The badge starts blank and is tagged with the blank drawable, so onClick reads it as
			// showing no new gift.
			noHasNewPrize();
			// The callback sets the badge image and its tag together, because onClick reads the
			// tag, not the image.
			giftHasNewLogic = new GiftHasNewLogic(mActivity,new GiftHasNewListener() {
				@Override
				public void rstCallback(boolean hasNew) {
					if (hasNew) {
						mViewHolder.main_gift_has_new.setImageResource(R.drawable.ic_gift_has_new);
						mViewHolder.main_gift_has_new.setTag(R.drawable.ic_gift_has_new);
					} else {
						noHasNewPrize();
					}
				}
			});

		}

		/**
		 * Shows the transparent drawable and stores that drawable's id as the tag. Any tag other
		 * than the new-gift id reads as no new gift.
		 */
		final void noHasNewPrize() {
			mViewHolder.main_gift_has_new.setImageResource(R.drawable.ic_translate1x1);
			mViewHolder.main_gift_has_new.setTag(R.drawable.ic_translate1x1);
		}

		/**
		 * Results from the login, gift and settings screens arrive here and are not acted on.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		public void startSyncNewsFlash() {
			alarmSyncLogic.sync(((PtaActivity) mActivity).cuid);
			// The first gift check runs after 20000 ms. Later checks run every 1000 * 60 * 2 =
			// 120000 ms on the timer's thread. Each check is skipped while no password is stored.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (AccoutInfoHolder.isHasPassword()) {
						giftHasNewLogic.hasNew(((PtaActivity) mActivity).cuid);
					}
				}
			}, 20000, 1000 * 60 * 2);
		}

		public void stopSyncNewsFlash() {
			alarmSyncLogic.stop();
			timer.cancel();
		}

		public void updateUI() {
			updateUI(0);
			// Asks for the header refresh 3 * 1000 = 3000 ms later through the handler; the
			// handler does not read the message's what value.
			handler.sendEmptyMessageDelayed(27, 3 * 1000);

		}

		/**
		 * Both values come from the same detail, whether it was stored locally or fetched.
		 */
		final void updateUserInfo(UserDetail userDetail) {
			getSetImageHolder.displayImage(userDetail.getImage(), mViewHolder.user_info_icon);
			mViewHolder.main_user_name.setText(userDetail.getName());
		}

		/**
		 * Only position 0, which is page one, has a refresh; any other position does nothing.
		 */
		public void updateUI(int position) {
			switch (position) {
			case 0:
				pageOneLogic.updateUI();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a fixed list of prebuilt views. It adds a page's view to the pager when asked for that
	 * page and removes it when the page is dropped. Each page object is the view itself, and
	 * isViewFromObject compares by identity.
	 */
	class MainPagerAdapter extends PagerAdapter {
		private ArrayList<View> pageViews = new ArrayList<View>();

		public MainPagerAdapter(ArrayList<View> pageViews) {
			super();
			// Keeps the caller's list rather than a copy, so views added to that list later change
			// getCount.
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View convertView, Object obj) {
			return convertView == obj;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View convertView, int position, Object obj) {
			((ViewPager) convertView).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View convertView, int position) {
			((ViewPager) convertView).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	/**
	 * Only page selection is acted on: it refreshes the selected page through
	 * MainLogic.updateUI(int).
	 */
	class MainPageChangeListener implements ViewPager.OnPageChangeListener {

		MainLogic mainLogic;

		public MainPageChangeListener(MainLogic logic) {
			mainLogic = logic;
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mainLogic.updateUI(position);
		}

	}

	/**
	 * Filled by MainLogic.initUI; every field is null before that call.
	 */
	class MainViewHolder { // UI控件类

		BuCircularImageView user_info_icon;// 用户信息
		TextView main_user_name;// 用户名
		ViewPager main_page_view;// 主页面
		Button main_station_name;// 电台名称
		ImageButton main_gift;// 礼物按钮
		ImageView main_gift_has_new;// 是否有新的礼物
		ImageButton main_setting;// 设置按钮
	}

}
