/*
 * Feeds a BuImagePagedView one BuImageGridView page per entry of the listener's page-data map,
 * keyed by page index. instantiateItem inflates a grid and sets its column count and items for
 * that index. It then forwards the grid's callbacks to the pager's listener, adds the grid to the
 * pager, and records it in pageViews so destroyItem can later remove the same view.
 */
package com.calrelor.pta.lib.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrelor.pta.lib.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class BuImagePagedAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private BuImagePagedView.BuImagePagedListener buImagePagedListener;

	private Map<Integer, View> pageViews = new HashMap<Integer, View>();

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}

	public BuImagePagedAdapter(BuImagePagedView buImagePagedView) {
		inflater = LayoutInflater.from(buImagePagedView.getContext());
		// The listener is read once here, so it must be set on the pager before the adapter is
		// built; otherwise getCount throws.
		this.buImagePagedListener = buImagePagedView.getBuImagePagedListener();
	}

	@Override
	public int getCount() {
		return buImagePagedListener.getPageDatas().size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		BuImageGridView menuPageView = (BuImageGridView) inflater.inflate(R.layout.bu_image_page_gride_view, null);
		// Both maps are read with the page index; a missing key in the column map unboxes null and
		// throws a NullPointerException.
		menuPageView.setNumColumns(buImagePagedListener.getPageNumColumns().get(position));
		menuPageView.setImageInfos(buImagePagedListener.getPageDatas().get(position));
		menuPageView.setBuImageGridListern(new BuImageGridView.BuImageGridListern() {
			@Override
			public void onClickItem(BuImagePagedInfo buImagePagedInfo) {
				buImagePagedListener.onClickItem(buImagePagedInfo);
			}

			@Override
			public void onInitView(ImageView buIcon, BuImagePagedInfo buImagePagedInfo) {
				buImagePagedListener.onInitView(buIcon, buImagePagedInfo);
			}
		});
		((ViewPager) container).addView(menuPageView);
		pageViews.put(position, menuPageView);
		return menuPageView;
	}
}
