// Stand-in for the SwipeMenuListView library: one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	Drawable background;
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable d) {
		background = d;
	}

	public void setWidth(int px) {
		width = px;
	}

	public void setIcon(int resId) {
		icon = resId;
	}
}
