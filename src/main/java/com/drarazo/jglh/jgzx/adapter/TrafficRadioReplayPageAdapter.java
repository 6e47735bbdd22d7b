/*
 * The list is kept, not copied, so its order is the page order and its size the page count. Any
 * change to it later must be followed by notifyDataSetChanged for the pager to see it.
 */
package com.drarazo.jglh.jgzx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the replay screen, one fragment a day.
 */
public class TrafficRadioReplayPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public TrafficRadioReplayPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
