/*
 * Support types for the paged popup menu. MenuLogic binds the inflated layout into MenuViewHolder,
 * fills the top bar from the listener and installs MenuPagerAdapter. That adapter inflates one
 * grid per page, and when a page is instantiated it binds the grid to that page's MenuAdapter and
 * click listener, taken from PopupMenuListener by page index. MenuAdapter renders MenuItemInfo
 * entries into recycled item views. PopupMenuListener is what the caller implements to supply the
 * top bar, the per-page adapters, the page background, the height and the page count.
 */
package com.calrelor.pta.lib.widget.popmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrelor.pta.lib.R;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.ArrayList;
import java.util.List;

public interface BuPopupMenuMaster {

	/**
	 * Data for one grid cell. count is shown as text, and countbg is used only when count is not
	 * empty.
	 */
	class MenuItemInfo {
		public Drawable icon;
		public String content;
		public Drawable backgroup;
		public String count;
		public Drawable countbg;

		public MenuItemInfo() {
		}

		public MenuItemInfo(Drawable icon, String text, Drawable backgroup, Drawable countbg) {
			this.icon = icon;
			this.content = text;
			this.backgroup = backgroup;
			this.countbg = countbg;
		}
	}

	class MenuAdapterViewHolder {
		RelativeLayout bu_content_rl;
		ImageView iv_count;
		ImageView iv_icon;
		TextView tv_count;
		TextView tv_content;
	}

	class MenuAdapter extends BaseAdapter implements OptimizeGridView.IOptimizeGridAdapter<MenuItemInfo> {
		// 空item
		public static MenuItemInfo NULL_ITEM = new MenuItemInfo();

		private List<MenuItemInfo> menuItemInfos;
		private Context context;
		private LayoutInflater inflater;
		private MenuAdapterViewHolder viewHolder;

		public MenuAdapter(Context context, List<MenuItemInfo> menuItemInfos) {
			super();
			this.menuItemInfos = new ArrayList<BuPopupMenuMaster.MenuItemInfo>();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			// The caller's list is kept by reference, so later changes to it appear after
			// notifyDataSetChanged; a null list makes getCount throw.
			this.menuItemInfos = menuItemInfos;
		}

		@Override
		public int getCount() {
			return menuItemInfos.size();
		}

		@Override
		public MenuItemInfo getItem(int position) {
			return menuItemInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemInfo menuItemInfo = this.menuItemInfos.get(position);
			// A new row is inflated once and its child lookups are cached in the tag; recycled
			// rows reuse that cached holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bu_pop_menu_item, null);
				viewHolder = new MenuAdapterViewHolder();
				viewHolder.bu_content_rl = (RelativeLayout) convertView.findViewById(R.id.bu_content_rl);
				viewHolder.iv_count = (ImageView) convertView.findViewById(R.id.iv_count);
				viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.bu_icon);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.bu_txt);
				viewHolder.tv_count = (TextView) convertView.findViewById(R.id.bu_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MenuAdapterViewHolder) convertView.getTag();
			}

			viewHolder.iv_icon.setImageDrawable(menuItemInfo.icon);
			viewHolder.tv_content.setText(menuItemInfo.content);
			// An empty count swaps in a fixed drawable instead of countbg. tv_count is still set
			// on every bind, so a recycled row drops the previous item's number.
			if (StringUtils.isEmpety(menuItemInfo.count)) {
				viewHolder.iv_count.setImageResource(R.drawable.ic_translate1x1);
			} else {
				viewHolder.iv_count.setImageDrawable(menuItemInfo.countbg);
			}
			viewHolder.tv_count.setText(menuItemInfo.count);
			// Every view is rebound on each call, so a recycled row never keeps state from the
			// item it showed before.
			viewHolder.bu_content_rl.setBackgroundDrawable(menuItemInfo.backgroup);

			return convertView;
		}

		@Override
		public List<MenuItemInfo> getItems() {
			return this.menuItemInfos;
		}

		@Override
		public void setItems(List<MenuItemInfo> items) {
			this.menuItemInfos = items;
			notifyDataSetChanged();
		}

		@Override
		public MenuItemInfo getNullItem() {
			return NULL_ITEM;
		}

		@Override
		public boolean isNullItem(MenuItemInfo item) {
			return item == NULL_ITEM;
		}
		
	}

	/**
	 * Pairs one page's grid adapter with its item click handler. Its position in the listener's
	 * list is the page index.
	 */
	class PopMenuAdapterItemClickListener {
		MenuAdapter adapter;
		AdapterView.OnItemClickListener itemClickListener;

		public PopMenuAdapterItemClickListener(MenuAdapter adapter, AdapterView.OnItemClickListener itemClickListener) {
			this.adapter = adapter;
			this.itemClickListener = itemClickListener;
		}
	}

	class MenuPagerAdapter extends PagerAdapter {
		private List<View> listViews; // content
		private PopupMenuListener popupMenuListener;
		private Context context;
		
		private int pages;

		public MenuPagerAdapter(Context context, PopupMenuListener popupMenuListener) {
			this.context = context;
			this.popupMenuListener = popupMenuListener;
			// The page count is read once here, so a later change in getPages is not seen. One
			// grid layout per page is inflated up front and reused whenever the page is added
			// again.
			pages = this.popupMenuListener.getPages();
			listViews = new ArrayList<View>();
			for (int i = 0; i < pages; i++) {
				listViews.add(LayoutInflater.from(this.context).inflate(R.layout.bu_common_grid, null));
			}
		}

		public int getScreenWidth() {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			return screenW;
		}

		@Override
		public void destroyItem(View arg0, int position, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(position));
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public Object instantiateItem(View arg0, int position) {
			// The listener's list needs at least pages entries, or this get throws for the higher
			// positions.
			PopMenuAdapterItemClickListener girdViewAdapter = this.popupMenuListener
					.getAdapterItemClickListeners().get(position);
			if (position < getCount())
				((ViewPager) arg0).addView(listViews.get(position % this.pages), 0);
			// The background is applied to the whole pager each time a page is instantiated.
			arg0.setBackgroundDrawable(this.popupMenuListener.getPageBackgroud());
			GridView gridView = (GridView) arg0.findViewById(R.id.common_grid_view);
			gridView.setAdapter(girdViewAdapter.adapter);
			gridView.setOnItemClickListener(girdViewAdapter.itemClickListener);
			// The returned view is the key that isViewFromObject matches by identity.
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	class MenuViewHolder {
		LinearLayout bu_menu_top_bar;
		ImageView iv_cursor;
		ViewPager viewPager;
	}

	class MenuLogic implements PtaUI {
		private Context context;
		private View inflaterView;
		private MenuViewHolder menuViewHolder;
		private PopupMenuListener popupMenuListener;

		public MenuLogic(Context context, View inflaterView, MenuViewHolder menuViewHolder,
				PopupMenuListener popupMenuListener) {
			this.context = context;
			this.inflaterView = inflaterView;
			this.menuViewHolder = menuViewHolder;
			this.popupMenuListener = popupMenuListener;
		}

		@Override
		public void onClick(View v) {
			// Each top bar child must carry a tag that parses as an integer page index, e.g. tag
			// "1" selects page 1; a missing or non-numeric tag throws.
			menuViewHolder.viewPager.setCurrentItem(Integer.valueOf(v.getTag().toString()).intValue());
		}

		@Override
		public void initUI(Object... params) {
			menuViewHolder.bu_menu_top_bar = (LinearLayout) inflaterView.findViewById(R.id.bu_menu_top_bar);
			menuViewHolder.viewPager = (ViewPager) inflaterView.findViewById(R.id.view_pager);
			menuViewHolder.iv_cursor = (ImageView) inflaterView.findViewById(R.id.iv_cursor);

			// Clears the bar so repeated calls do not stack layouts. Every direct child of the
			// listener's layout then becomes a page button handled by onClick. A null layout hides
			// the cursor, but BuPopupMenu still positions and animates it.
			menuViewHolder.bu_menu_top_bar.removeAllViews();
			LinearLayout layout = this.popupMenuListener.inflaterTopbar();
			if (layout != null) {
				menuViewHolder.bu_menu_top_bar.addView(layout);
				for (int chlid = 0; chlid < layout.getChildCount(); chlid++) {
					layout.getChildAt(chlid).setOnClickListener(this);
				}
			} else {
				menuViewHolder.iv_cursor.setVisibility(View.GONE);
			}
			// The pager is made focusable so it can take focus inside the popup window.
			menuViewHolder.viewPager.setFocusableInTouchMode(true);
			menuViewHolder.viewPager.setFocusable(true);
			menuViewHolder.viewPager.setAdapter(new MenuPagerAdapter(this.context, this.popupMenuListener));
		}

	}

	/**
	 * getPages sets both the pager's page count and the width of each cursor slot.
	 * getAdapterItemClickListeners is indexed by page, and getPopupMenuHeight becomes the popup
	 * window's height.
	 */
	interface PopupMenuListener {
		LinearLayout inflaterTopbar();

		List<PopMenuAdapterItemClickListener> getAdapterItemClickListeners();

		Drawable getPageBackgroud();

		int getPopupMenuHeight();

		int getPages();
	}

}
