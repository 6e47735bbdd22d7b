/*
 * Nested classes behind the paged image viewer. ImagePagelogic finds the ViewPager and an index
 * bar in the activity, attaches a GuidePageAdapter over the URL list plus a
 * GuidePageChangeListener, and keeps the current page. Each page the adapter creates is inflated
 * from a layout with an image, an overlay mark and a progress bar. The two bundled default-image
 * URLs map to local drawables, and any other URL is loaded by GetSetImageHolder under its file
 * name. Swiping triggers onPageSelected, which goes through setCurrentPage to redraw the dots;
 * tapping a page finishes the activity.
 */
package com.drarazo.pta.image;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.UrlHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
interface ImagePageBrowserMaster {

	/**
	 * 浏览大图的ViewPager适配器
	 */
	class GuidePageAdapter extends PagerAdapter {

		private ImagePagelogic imagePagelogic;

		public GuidePageAdapter(PtaActivity mActivity, List<String> imageUrls,
				ImagePagelogic imagePagelogic) {
			this.mActivity = new WeakReference<PtaActivity>(mActivity).get();
			this.imageUrls = imageUrls;
			this.asynImageGetHolder = new GetSetImageHolder(
					FileCache.CacheDir.DIR_PIC, true, 5);
			asynImageGetHolder.toRoundCorner(2);
			DisplayMetrics dm = new DisplayMetrics();
			this.mActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			this.imagePagelogic = imagePagelogic;
			// The image loader is given the display's width and height in pixels, read just above
			// from the activity's window.
			asynImageGetHolder.setToSmall(true, dm.widthPixels, dm.heightPixels);
		}

		private PtaActivity mActivity;
		private List<String> imageUrls = new ArrayList<String>();
		private GetSetImageHolder asynImageGetHolder;

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as changed on
			// notifyDataSetChanged, so pages are recreated rather than kept.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager) container).removeView((View) obj);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View rootView = LayoutInflater.from(mActivity).inflate(
					R.layout.include_common_item_image_wdith_loading, null);
			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.image_item);
			ImageView mark = (ImageView) rootView.findViewById(R.id.image_mark);
			mark.setImageResource(R.drawable.ic_translate1x1);
			ProgressBar bar = (ProgressBar) rootView
					.findViewById(R.id.progress_bar);
			((ViewPager) container).addView(rootView);
			// A null list or null entry leaves the page blank but still tappable. The default URLs
			// are built with the same UrlHolder call as ImageBrowserHolder.browser4Resid, so
			// passing IC_DEFAULT_PHOTO there shows R.drawable.ic_default_photo here.
			if (imageUrls != null && imageUrls.get(position) != null) {
				// 如果ic_default_photo.png 则显示默认报名头像
				if (UrlHolder.getResoucresUrl(
						ImageBrowserHolder.IC_DEFAULT_PHOTO).equals(
						imageUrls.get(position))) {
					imageView.setImageResource(R.drawable.ic_default_photo);
				} else if (UrlHolder.getResoucresUrl(
						ImageBrowserHolder.IC_DEFAULT_PIC)
						.equals(imageUrls.get(position))) {// 如果ic_default_pic.png
															// 则显示默认大头像
					imageView.setImageResource(R.drawable.ic_default_pic);
				} else {
					// The last path segment of the URL is passed with the URL to displayImage; for
					// example, ".../img/abc.jpg" gives "abc.jpg".
					String objId = new File(imageUrls.get(position) + "")
							.getName();
					if (objId != null) {
						asynImageGetHolder.displayImage(objId,
								imageUrls.get(position), false, imageView, bar);
					}
				}
				if (imagePagelogic.currentPage > 0
						&& imagePagelogic.currentPage > imageUrls.size()) {
					try {
						mark.setImageResource(imagePagelogic.currentPage);
					} catch (Exception e) {
					}
				}
			}
			// Tapping anywhere on a page closes the viewer.
			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.finish();
				}
			});
			return rootView;
		}
	}

	class ImagePagelogic extends UILogic<PtaActivity, FeatureGuideViewHolder>
			implements PtaUI {
		final static String TAG = ImagePageBrowser.class.getName();// 日志键
		private List<String> imageUrls = new ArrayList<String>();
		private int currentPage = 0;

		public ImagePagelogic(PtaActivity mActivity,List<String> images) {
			super(mActivity, new FeatureGuideViewHolder());
			imageUrls = images;
		}

		@Override
		public void initUI(Object... params) {
			initViewPager();
		}

		@Override
		public void onClick(View v) {
		}

		/**
		 * 引导页面
		 */
		private void initViewPager() {
			// 初始化
			mViewHolder.feature_guide_bar = (ViewGroup) mActivity
					.findViewById(R.id.viewGroup);
			mViewHolder.viewPager = (ViewPager) mActivity
					.findViewById(R.id.guidePages);
			// This runs before the adapter is attached, so with currentPage still at 0 it only
			// draws the dots and leaves the pager where it is.
			setCurrentPage(currentPage);
			mViewHolder.viewPager.setAdapter(new GuidePageAdapter(mActivity,
					imageUrls, this));
			// 绑定回调
			mViewHolder.viewPager
					.setOnPageChangeListener(new GuidePageChangeListener(this));
		}

		/**
		 * Records the page and redraws the dots. The pager is moved only when it shows a different
		 * page, so calls coming from onPageSelected do not set the item again.
		 */
		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
			resetIndex(this.currentPage);
			if (mViewHolder.viewPager != null
					&& mViewHolder.viewPager.getCurrentItem() != currentPage) {
				mViewHolder.viewPager.setCurrentItem(currentPage);
			}
		}

		/**
		 * 滑动页面切换游标
		 */
		private void resetIndex(int index) {
			// Rebuilds the bar from scratch with one gray dot per URL and a blue dot at index. For
			// example, 3 images and index 1 give gray, blue, gray; an index out of range leaves
			// every dot gray.
			mViewHolder.feature_guide_bar.removeAllViews();
			View gView = null;
			for (int i = 0; i < imageUrls.size(); i++) {
				gView = LayoutInflater.from(mActivity).inflate(
						R.layout.bu_pager_index_view, null);
				ImageView imgView = (ImageView) gView
						.findViewById(R.id.index_iv);
				imgView.setImageResource(R.drawable.round_doodle_gray);
				if (index == i) {
					imgView.setImageResource(R.drawable.round_doodle_blue);
				}
				mViewHolder.feature_guide_bar.addView(gView);
			}
		}

		public int getCurrentPage() {
			return currentPage;
		}
	}

	/**
	 * 页面滑动回调函数
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		private ImagePagelogic startuplogic;

		public GuidePageChangeListener(ImagePagelogic startuplogic) {
			this.startuplogic = startuplogic;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the logic's page and dots in step with swipes.
			startuplogic.setCurrentPage(index);
		}
	}

	/**
	 * Filled by initViewPager, so both fields stay null until initUI runs.
	 */
	class FeatureGuideViewHolder {
		ViewPager viewPager;
		ViewGroup feature_guide_bar;
	}

}
