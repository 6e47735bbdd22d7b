/*
 * Binds a list of BuImagePagedInfo items to a BuImageGridView, one ImageView per cell, and reuses
 * recycled cells through a ViewHolder tag. Drawing and clicks are delegated to the grid's
 * BuImageGridListern. The listener is fetched from the grid at each bind and each click, so a
 * listener set after the adapter still takes effect.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrelor.pta.lib.R;

import java.util.ArrayList;

public class BuImageGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the grid view's list itself, held by reference rather than copied.
	 */
	private ArrayList<BuImagePagedInfo> buImagePagedInfos;
	private LayoutInflater inflater;
	private BuImageGridView buImageGridView;

	public BuImageGridAdapter(BuImageGridView buImageGridView, final ArrayList<BuImagePagedInfo> menuInfos) {
		this.buImagePagedInfos = menuInfos;
		this.buImageGridView = buImageGridView;
		this.context = buImageGridView.getContext();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return buImagePagedInfos.size();
	}

	@Override
	public BuImagePagedInfo getItem(int position) {
		return buImagePagedInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BuImagePagedInfo info = buImagePagedInfos.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bu_img_item, null);
			viewHolder.bu_icon = (ImageView) convertView.findViewById(R.id.bu_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The item is tagged on the icon so that onInitView code can read which item the view
		// currently shows.
		viewHolder.bu_icon.setTag(info);
		if (buImageGridView.getBuImageGridListern() != null) {
			buImageGridView.getBuImageGridListern().onInitView(viewHolder.bu_icon, info);
		}
		// A fresh listener is set on every bind, so a recycled cell reports the item at its new
		// position rather than its old one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buImageGridView.getBuImageGridListern() != null) {
					buImageGridView.getBuImageGridListern().onClickItem(info);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView bu_icon;
	}
}
