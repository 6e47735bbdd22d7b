/*
 * The constructor inflates the menu, hands the view to WeiMiMenuLogic for setup, and wraps it in a
 * focusable full-width PopupWindow. show fills the menu from the listener, places the popup and
 * then calls onShow. The popup's dismiss override calls onDismiss before closing, so the listener
 * hears of every close made through dismiss.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drarazo.pta.R;

/**
 * A full-width popup menu: the listener's menu views above a cancel button. Showing and dismissing
 * are reported to the listener.
 */
public class WeiMiMenu implements WeiMiMenuMaster {
	private final WeiMiMenuListener listener;
	private final WeiMiMenuLogic logic;
	private final PopupWindow popupWindow;

	public WeiMiMenu(Context context, WeiMiMenuListener listener) {
		this.listener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.weimi_menu, null);
		logic = new WeiMiMenuLogic(view, this);
		logic.initUI();
		// true makes the popup focusable, so it receives key events such as back.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true) {
			@Override
			public void dismiss() {
				WeiMiMenu.this.listener.onDismiss(WeiMiMenu.this);
				super.dismiss();
			}
		};
		// a background lets a touch outside dismiss the menu
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void show(View parent, int gravity, int x, int y) {
		// The menu is filled before it is placed, so the popup opens with current items.
		logic.show(listener);
		popupWindow.showAtLocation(parent, gravity, x, y);
		listener.onShow(this);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
