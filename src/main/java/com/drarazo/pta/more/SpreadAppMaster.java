/*
 * Lists promoted apps and opens the download screen for one of them. MutilMessageLogic binds the
 * list view, gives it a MutilMessageAdapter over an empty list, and then fills it with one
 * built-in SpreadAppInfo through updateList. The adapter inflates rows using the recycled-holder
 * pattern. Each row's download button starts SpreadAppDownload with that row's SpreadAppInfo in a
 * Bundle under spreadAppInfo.
 */
package com.drarazo.pta.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.mode.SpreadAppInfo;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.util.ArrayList;
import java.util.List;

public interface SpreadAppMaster {

	/**
	 * Holds the row ViewHolder so that the adapter, by implementing IAdapter, can name it without
	 * qualification.
	 */
	interface IAdapter {
		static class ViewHolder {
			TextView app_name;
			TextView app_version;
			ImageView app_icon;
			TextView app_des;
			ImageButton down_load;
		}
	}

	static class InteractiveViewHolder {
		BuRefreshListView listView;
	}

	class MutilMessageLogic extends
			UILogic<PtaActivity, InteractiveViewHolder> implements PtaUI,
			AdapterView.OnItemClickListener {

		private MutilMessageAdapter mutilMessageAdapter;

		public MutilMessageLogic(PtaActivity t) {
			super(t, new InteractiveViewHolder());
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.listView = (BuRefreshListView) mActivity
					.findViewById(R.id.common_listView);

			mutilMessageAdapter = new MutilMessageAdapter(mActivity,new ArrayList<SpreadAppInfo>());
			mViewHolder.listView.setAdapter(mutilMessageAdapter);
			// Keeps the screen on while this list is attached.
			mViewHolder.listView.setKeepScreenOn(true);
			
			// The list content is built here rather than loaded: one entry with a name, icon,
			// version, description and download URL.
			List<SpreadAppInfo> appInfos = new ArrayList<SpreadAppInfo>();

			SpreadAppInfo appInfo = new SpreadAppInfo();
			appInfo.setName("微秘");
			appInfo.setIcon(R.drawable.ic_weimi);
			appInfo.setVersion("v 1.0.1.0");
			appInfo.setDes("微秘是一款基于熟人之间找人、说事和聊天的通信软件，支持通过手机网络发送事情（提醒），导航，语音、视频、图片，涂鸦，和文字，可以单聊还可以群发，还能固定电话导航。支持ios、Android、WinPhone等多种平台手机。");
			appInfo.setDown_url("http://download.example/d");
			appInfos.add(appInfo);
			updateList(appInfos);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}

		
		/**
		 * Replaces the adapter's content with appInfos and redraws. The adapter copies the
		 * entries, so later changes to appInfos do not show in the list.
		 */
		private void updateList(List<SpreadAppInfo> appInfos) {
			mutilMessageAdapter.refresh(appInfos);
			mutilMessageAdapter.notifyDataSetChanged();
		}

	}

	class MutilMessageAdapter extends BaseAdapter implements IAdapter {

		private LayoutInflater inflater;
		private List<SpreadAppInfo> spreadAppInfos = new ArrayList<SpreadAppInfo>();
		private ViewHolder mViewHolder = null;
		private GetSetImageHolder getSetImageHolder;

		public MutilMessageAdapter(PtaActivity mActivity,
				List<SpreadAppInfo> spreadAppInfos) {
			super();
			this.inflater = LayoutInflater.from(mActivity);
			// The given list is kept by reference, and refresh clears and refills this same list.
			this.spreadAppInfos = spreadAppInfos;
			getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 3);
			getSetImageHolder.toRoundCorner(10);
			getSetImageHolder.setToSmall(true);
		}

		/**
		 * Copies the entries into the existing list rather than keeping the caller's list. Passing
		 * in the adapter's own list would clear it before addAll runs.
		 */
		public void refresh(List<SpreadAppInfo> spreadAppInfos) {
			this.spreadAppInfos.clear();
			this.spreadAppInfos.addAll(spreadAppInfos);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return spreadAppInfos.size();
		}

		@Override
		public SpreadAppInfo getItem(int position) {
			return spreadAppInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			

			final SpreadAppInfo spreadAppInfo = spreadAppInfos.get(position);
			
			// A null convertView means a new row: it is inflated and its child views are stored in
			// its tag. Recycled rows reuse those views from the tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.pta_spread_app_list_item, null);
				
				mViewHolder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				mViewHolder.app_version = (TextView) convertView
						.findViewById(R.id.app_version);
				mViewHolder.app_icon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				mViewHolder.app_des = (TextView) convertView
						.findViewById(R.id.app_des);
				mViewHolder.down_load = (ImageButton) convertView
						.findViewById(R.id.down_load);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			mViewHolder.app_name.setText(spreadAppInfo.getName());
			mViewHolder.app_icon.setImageResource(spreadAppInfo.getIcon());
			mViewHolder.app_version.setText(spreadAppInfo.getVersion());
			mViewHolder.app_des.setText(spreadAppInfo.getDes());
			// The listener is set again on every call because a recycled row may have shown
			// another entry; it captures this position's spreadAppInfo.
			mViewHolder.down_load.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(v.getContext(), SpreadAppDownload.class);
					Bundle  b = new Bundle();
					// SpreadAppDownload reads this same key from its extras, so the two names must
					// stay in step.
					b.putSerializable("spreadAppInfo", spreadAppInfo);
					intent.putExtras(b);
					StartHelper.startActivity(v.getContext(),intent);
				}
			});

			return convertView;
		}



	}

}
