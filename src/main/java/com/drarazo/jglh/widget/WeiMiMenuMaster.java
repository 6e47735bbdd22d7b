/*
 * Pieces of a pop-up menu: a listener that supplies the menu body, a base pairing a host with a
 * view holder, and logic that binds the cancel button and menu container under a host View.
 * WeiMiMenuLogic.initUI must run first to fill the holder. After that, show swaps in the
 * listener's content and the cancel button dismisses the WeiMiMenu.
 */
package com.drarazo.jglh.widget;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarazo.pta.R;

import java.lang.ref.WeakReference;

public interface WeiMiMenuMaster {
	/**
	 * Callers subclass this to build the menu body in getMenus. onShow and onDismiss are empty
	 * hooks, and object is a payload the caller may attach.
	 */
	public static abstract class WeiMiMenuListener {
		private Object object;
		private boolean forceShare ;
		
		public WeiMiMenuListener() { forceShare = false ;}
		
		public boolean isForceShare() 
		{
			return forceShare;
		}

		public void setForceShare(boolean forceShare) 
		{
			this.forceShare = forceShare;
		}

		public void onShow(WeiMiMenu weiMiMenu) {}
		public void onDismiss(WeiMiMenu weiMiMenu) {}
		public abstract View getMenus(WeiMiMenu weiMiMenu);
		public Object getObject() {
			return object;
		}
		public void setObject(Object object) {
			this.object = object;
		}
	}
	
	public static abstract class UILogic<T, V> {
		public String TAG = "";
		protected T mActivity;
		public V mViewHolder;
		/**
		 * The host must be non-null, because TAG is read from its runtime class name right away.
		 */
		public UILogic(T t, V v) 
		{
			this.mActivity = new WeakReference<T>(t).get();
			this.mViewHolder = v;
			this.TAG = mActivity.getClass().getName();
		}
	}
	
	public static interface IUI extends View.OnClickListener{
		public void initUI(Object... obj);
	}
	 
	public static class BuPopMenuViewHolder {
		Button menu_cancel;
		LinearLayout menu_menus;
	}
	
	public static class WeiMiMenuLogic extends UILogic<View,BuPopMenuViewHolder> implements IUI {

		private WeiMiMenu weiMiMenu;
		public WeiMiMenuLogic(View t, WeiMiMenu p) {
			super(t, new BuPopMenuViewHolder());
			weiMiMenu = p;
		}

		@Override
		public void onClick(View v) {
			// The id check means only a view with the cancel button's id dismisses the menu.
			if (mViewHolder.menu_cancel.getId() == v.getId()) {
				weiMiMenu.dismiss();
			}
		}

		@Override
		public void initUI(Object... obj) {
			mViewHolder.menu_cancel    = (Button)      mActivity.findViewById(R.id.menu_cancel);
			mViewHolder.menu_menus     = (LinearLayout)mActivity.findViewById(R.id.menu_menus);
			mViewHolder.menu_cancel.setOnClickListener(this);
		}
		
		public void show(WeiMiMenuListener logic) {
			// Clearing first keeps the container to a single child, the view from the latest
			// listener.
			mViewHolder.menu_menus.removeAllViews();
			mViewHolder.menu_menus.addView(logic.getMenus(weiMiMenu));
		}
	}
}
