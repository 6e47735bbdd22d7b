/*
 * Builds a bottom-anchored popup window holding a paged grid menu, with a cursor image under an
 * optional top bar that marks the current page. The constructor inflates the layout and has
 * MenuLogic bind the views and install the pager. It then computes the cursor offset and wraps the
 * view in a PopupWindow whose height comes from the listener. Both show methods and the
 * page-change listener funnel into cursorMoveto, which shares currentView as the page index the
 * cursor last moved to.
 */
package com.calrelor.pta.lib.widget.popmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.calrelor.pta.lib.R;

public class BuPopupMenu implements BuPopupMenuMaster {
	private PopupWindow popupWindow;
	private Context context;
	private PopupMenuListener popupMenuListener;
	private MenuViewHolder menuViewHolder;
	private MenuLogic menuLogic;
	private int imgWidth;
	// 屏幕宽度
	private int screenwidth;
	// 偏移量
	private int viewOffset;
	// 当前选中的view
	private int currentView = 0;

	private int pages = 1;
	
	public BuPopupMenu(Context context, PopupMenuListener popupMenuListener) {
		this.context = context;
		this.popupMenuListener = popupMenuListener;
		// pages must be nonzero, because setCursorWidth divides the screen width by it.
		this.pages = this.popupMenuListener.getPages();
		
		View view = LayoutInflater.from(context).inflate(R.layout.bu_pop_menu, null);
		menuViewHolder = new MenuViewHolder();
		menuLogic = new MenuLogic(context, view, menuViewHolder, popupMenuListener);
		// initUI must run before setCursorWidth and setOnPageChangeListener, since it fills the
		// holder's iv_cursor and viewPager fields that they use.
		menuLogic.initUI();

		setCursorWidth();
		menuViewHolder.viewPager.setOnPageChangeListener(new MenuOnPageChangeListener());
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				popupMenuListener.getPopupMenuHeight());
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.setAnimationStyle(R.style.Bu_Pop_Menu_Anima);
		popupWindow.update();
	}

	public void setCursorWidth() {
		screenwidth = getScreenWidth();
		imgWidth = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bu_menu_img_cursor).getWidth();
		// Centres the cursor inside one page-wide slot, e.g. screen 1080, pages 3, image 120 gives
		// (360 - 120) / 2 = 120.
		viewOffset = (screenwidth / pages - imgWidth) / 2;
		// 设置图片的偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(viewOffset, 0);
		menuViewHolder.iv_cursor.setImageMatrix(matrix);
		Log.e("TAG", screenwidth + "");
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		return screenW;
	}

	public void show(View parent) {
		// Uses a fixed 70-pixel offset measured up from the bottom edge.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 70);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// Animates from and to the same slot, so a reopened window shows the cursor at the last
		// selected page.
		cursorMoveto(currentView);
	}

	public void show(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		cursorMoveto(currentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
	
	private void cursorMoveto(int index) {
		// one is the width of one page slot, e.g. 120 * 2 + 120 = 360, so moving from page 0 to
		// page 2 slides from x 0 to x 720.
		int one = viewOffset * 2 + imgWidth;
		Animation animation = new TranslateAnimation(currentView * one, one * index, 0, 0);
		// Updated only after the start x has been computed, so the next animation starts where
		// this one ends.
		currentView = index;
		// Keeps the cursor at its end position after the 300 ms slide instead of snapping back.
		animation.setFillAfter(true);
		animation.setDuration(300);
		menuViewHolder.iv_cursor.startAnimation(animation);
	}

	public class MenuOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			cursorMoveto(index);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
