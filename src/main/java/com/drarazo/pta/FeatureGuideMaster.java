/*
 * Holds the types behind the feature guide screen: a logic class, a view holder, a pager adapter
 * and a page listener. The logic makes one full-screen image page per drawable and one indicator
 * dot per page, then binds the adapter and the listener to the ViewPager. A Timer on its own
 * thread posts to a main-thread Handler every 8000 ms, which advances pages until the last one.
 * Each page selection goes through the listener, which updates the dots and shows the login and
 * register bar only on the last page.
 */
package com.drarazo.pta;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Types nested in an interface are implicitly public and static; implementing the interface lets
 * FeatureGuide name them unqualified.
 */
@SuppressLint("HandlerLeak")
interface FeatureGuideMaster {

	static class FeatureGuidelogic extends UILogic<PtaActivity, FeatureGuideViewHolder> implements PtaUI {

		public FeatureGuidelogic(PtaActivity mActivity, FeatureGuideViewHolder mViewHolder) {
			super(mActivity, mViewHolder);
		}

		/**
		 * Index of the page shown, moved by setCurrentPage and by the auto-advance handler.
		 */
		int currentPage = 0;

		public void toLastPage() {
			currentPage = mViewHolder.pageViews.size() - 1;
			mViewHolder.viewPager.setCurrentItem(currentPage);
		}

		/**
		 * Must run before initViewPager, which reads pageViews, and before any page selection,
		 * which toggles the bar that initButton looks up.
		 */
		@Override
		public void initUI(Object... params) {
			initPageResouces();
			initPageViews();
			initButton();
		}

		public void setVisibility(int visibility) {
			mViewHolder.buttom_bar.setVisibility(visibility);

		}

		public int getPages() {
			return mViewHolder.pageViews.size();
		}

		public void initButton() {
			mViewHolder.buttom_bar = (LinearLayout) mActivity.findViewById(R.id.buttom_bar);
			setVisibility(View.GONE);
			mViewHolder.b_login = (Button) mActivity.findViewById(R.id.b_login);
			mViewHolder.b_register = (Button) mActivity.findViewById(R.id.b_register);

			mViewHolder.b_login.setOnClickListener(this);
			mViewHolder.b_register.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {

			// Both branches finish the activity, which removes the guide from the back stack.
			if (v.getId() == mViewHolder.b_login.getId()) {
				StartHelper.startActivity(mActivity, Login.class);
				mActivity.finish();
			} else if (v.getId() == mViewHolder.b_register.getId()) {
				RegisterMaster.RegisterHolder.toRegister(mActivity);
				mActivity.finish();
			}

		}

		public void initViewPager() {
			mViewHolder.guidePages = new ImageView[mViewHolder.pageViews.size()];
			mViewHolder.feature_guide_bar = (ViewGroup) mActivity.findViewById(R.id.viewGroup);
			mViewHolder.viewPager = (ViewPager) mActivity.findViewById(R.id.guidePages);
			for (int i = 0; i < mViewHolder.pageViews.size(); i++) {
				ImageView imgView = new ImageView(mActivity);
				imgView.setLayoutParams(new LayoutParams(20, 20));
				imgView.setPadding(20, 0, 20, 0);
				mViewHolder.guidePages[i] = imgView;
				// 将imgView加入到ViewGroup
				mViewHolder.feature_guide_bar.addView(mViewHolder.guidePages[i]);
			}

			setCurrentPage(currentPage);

			if (mViewHolder.pageViewImages != null && mViewHolder.pageViewImages.length > 0) {
				mViewHolder.viewPager.setBackgroundDrawable(mViewHolder.pageViewImages[0]);
			}

			mViewHolder.viewPager.setAdapter(new GuidePageAdapter(mViewHolder.pageViews));
			mViewHolder.viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
		}

		private static final int AUTO_NEXT_PAGE_WHAT = 0xA001;
		private static final int SCHEDULE_TIMES = 8000;

		/**
		 * First tick comes after 8000 ms, then one every 8000 ms. Don't call this after the timer
		 * is cancelled, whether here or by the handler, because a cancelled Timer throws
		 * IllegalStateException on schedule.
		 */
		public void schedule() {
			nextPageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer thread must not touch views, so it only posts a message to the
					// handler.
					handler.sendEmptyMessage(AUTO_NEXT_PAGE_WHAT);
				}
			}, SCHEDULE_TIMES, SCHEDULE_TIMES);
		}

		public void cancelSchedule() {
			nextPageTimer.cancel();
		}

		/**
		 * Created without a Looper, so it binds to the thread that builds the logic, the main
		 * thread in onCreate. With three pages, ticks move 0 to 1, then 1 to 2, and reaching the
		 * last index cancels the timer.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AUTO_NEXT_PAGE_WHAT:
					currentPage++;
					if (currentPage == mViewHolder.pageViews.size() - 1) {
						nextPageTimer.cancel();
					}
					mViewHolder.viewPager.setCurrentItem(currentPage);
					break;
				}
			};
		};

		final Timer nextPageTimer = new Timer();

		public void initPageResouces() {

		}

		private void initPageViews() {

			mViewHolder.pageViews = new ArrayList<View>();
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// One page per drawable, in array order; an empty array gives zero pages.
			for (Drawable pageViewImage : mViewHolder.pageViewImages) {
				ImageView view = (ImageView) inflater.inflate(R.layout.include_common_item_image, null);
				view.setBackgroundDrawable(pageViewImage);
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mViewHolder.pageViews.add(view);
			}

		}

		public void setCurrentPage(int page) {
			currentPage = page;
			// Example: for page 1 of three, dot 1 is marked focused and dots 0 and 2 plain.
			for (int i = 0; i < mViewHolder.guidePages.length; i++) {
				mViewHolder.guidePages[page].setBackgroundResource(R.drawable.page_indicator_focused);
				if (page != i) {
					mViewHolder.guidePages[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	static class FeatureGuideViewHolder {

		ViewPager viewPager;

		ImageView[] guidePages;
		ViewGroup feature_guide_bar;

		Drawable[] pageViewImages = {};
		ArrayList<View> pageViews;

		Button b_login;
		Button b_register;

		LinearLayout buttom_bar;

	}

	static class GuidePageAdapter extends PagerAdapter {

		public GuidePageAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
		}

		/**
		 * Field initializers run before the constructor body, so the constructor's argument
		 * replaces this list and the adapter shares the holder's list.
		 */
		private ArrayList<View> pageViews = new ArrayList<View>();

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View convertView, Object obj) {
			// instantiateItem returns the page view itself as its key, so an identity check finds
			// it.
			return convertView == obj;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	static class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		private FeatureGuidelogic startuplogic;

		public GuidePageChangeListener(FeatureGuidelogic startuplogic) {
			this.startuplogic = startuplogic;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Visible only on the last index, for example position 2 of three pages.
			if (position != startuplogic.getPages() - 1) {
				startuplogic.setVisibility(View.GONE);
			} else {
				startuplogic.setVisibility(View.VISIBLE);
			}
			// Also moves currentPage, so the timer continues from the page the user swiped to.
			startuplogic.setCurrentPage(position);

		}

	}

}
