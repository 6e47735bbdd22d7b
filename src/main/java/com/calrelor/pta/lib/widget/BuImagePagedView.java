/*
 * A ViewPager that only carries a BuImagePagedListener, which BuImagePagedAdapter reads for page
 * data, column counts and item callbacks.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

public class BuImagePagedView extends ViewPager {

	private BuImagePagedListener buImagePagedListener;

	public BuImagePagedListener getBuImagePagedListener() {
		return buImagePagedListener;
	}

	public void setBuImagePagedListener(BuImagePagedListener buImagePagedListener) {
		this.buImagePagedListener = buImagePagedListener;
	}

	public BuImagePagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuImagePagedView(Context context) {
		super(context);
	}

	/**
	 * Both maps are keyed by page index starting at 0; the page count is the size of getPageDatas,
	 * and each index needs an entry in getPageNumColumns.
	 */
	public interface BuImagePagedListener {
		Map<Integer, ArrayList<BuImagePagedInfo>> getPageDatas();

		Map<Integer, Integer> getPageNumColumns();

		void onClickItem(BuImagePagedInfo buImagePagedInfo); /** 点击每项回调函数 */

		void onInitView(ImageView buIcon, BuImagePagedInfo buImagePagedInfo); /** 初始化每项view */
	}
}
