/*
 * Shows the traffic-report menu in a PopupWindow. The constructor inflates the menu layout, lets
 * Logic wire its buttons to the listener, and picks a slide animation by screen orientation. show
 * places the popup, makes it focusable and outside-touchable, and then calls onShow. Dismissal
 * goes through MenuPopWindow, whether it comes from dismiss here or from the popup closing itself
 * on an outside touch, so onDismiss runs before the window closes.
 */
package com.drarazo.pta.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drarazo.pta.R;

public class BuPopMenu implements BuPopMenuMaster {
	private Context context;
	private Logic logic;
	private BuPopMenuListener buPopMenuListener;
	private MenuPopWindow popupWindow;

	public BuPopMenu(Context context, BuPopMenuListener buPopMenuListener) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.bu_pop_menu_tab, null);

		logic = new Logic(view, new ViewHolder(), buPopMenuListener);
		logic.initUI();
		this.buPopMenuListener = buPopMenuListener;
		popupWindow = new MenuPopWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the popup can react to outside touches and the back key
		// on older platform versions.
		popupWindow
				.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		// 设置动画效果
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			popupWindow.setAnimationStyle(R.style.Bu_Pop_Menu_Anima_Land);
		else
			popupWindow.setAnimationStyle(R.style.Bu_Pop_Menu_Anima);
		popupWindow.update();
	}

	/**
	 * Requires the context to be an Activity; any other Context makes this cast throw
	 * ClassCastException.
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;
		return screenW;
	}

	public void show(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		// Focus and outside touch are set after showAtLocation, so the update call below is what
		// applies them to the window already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		buPopMenuListener.onShow();

	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Every constructor only forwards to PopupWindow; the dismiss override is what ties closing to
	 * the listener.
	 */
	private class MenuPopWindow extends PopupWindow {
		private MenuPopWindow() {
			super();
		}

		private MenuPopWindow(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		private MenuPopWindow(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		private MenuPopWindow(Context context) {
			super(context);
		}

		private MenuPopWindow(int width, int height) {
			super(width, height);
		}

		private MenuPopWindow(View contentView, int width, int height,
				boolean focusable) {
			super(contentView, width, height, focusable);
		}

		private MenuPopWindow(View contentView, int width, int height) {
			super(contentView, width, height);
		}

		private MenuPopWindow(View contentView) {
			super(contentView);
		}

		@Override
		public void dismiss() {
			// The listener runs while the popup is still showing, before the platform removes it.
			buPopMenuListener.onDismiss();
			super.dismiss();
		}

	}

}
