/*
 * A GridView that holds its item list and a BuImageGridListern; setImageInfos wraps the list in a
 * new BuImageGridAdapter, which reads the listener back through the getter.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class BuImageGridView extends GridView {
	private ArrayList<BuImagePagedInfo> buImagePagedInfos;
	private BuImageGridListern buImageGridListern;

	public ArrayList<BuImagePagedInfo> getImageInfos() {
		return buImagePagedInfos;
	}

	/**
	 * Each call replaces the adapter, so the grid rebuilds all of its cells; the stored list is
	 * the same object the adapter reads.
	 */
	public void setImageInfos(ArrayList<BuImagePagedInfo> mBuImagePagedInfos) {
		this.buImagePagedInfos = mBuImagePagedInfos;
		BuImageGridAdapter pageAdapter = new BuImageGridAdapter(this, mBuImagePagedInfos);
		setAdapter(pageAdapter);
	}

	public BuImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts empty, so getImageInfos returns a non-null list before setImageInfos is first
		// called.
		this.buImagePagedInfos = new ArrayList<BuImagePagedInfo>();
	}

	public void setBuImageGridListern(BuImageGridListern buImageGridListern) {
		this.buImageGridListern = buImageGridListern;
	}

	public BuImageGridListern getBuImageGridListern() {
		return buImageGridListern;
	}

	public interface BuImageGridListern {
		void onClickItem(BuImagePagedInfo info); /** 点击每项回调函数 */

		void onInitView(ImageView view, BuImagePagedInfo info); /** 初始化每项view */
	}
}
