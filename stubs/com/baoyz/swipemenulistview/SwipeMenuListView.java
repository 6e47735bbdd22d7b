// Stand-in for the SwipeMenuListView library: a ListView whose rows open their menu on a long press
// (rather than a swipe), shown over the row's right end; tapping an item calls the listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener((parent, row, position, id) -> showMenu(row, position));
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	private boolean showMenu(View row, final int position) {
		if (creator == null) {
			return false;
		}
		final SwipeMenu menu = new SwipeMenu();
		creator.create(menu);
		LinearLayout bar = new LinearLayout(getContext());
		final PopupWindow popup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
		int width = 0;
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			ImageView button = new ImageView(getContext());
			button.setBackground(item.background);
			button.setScaleType(ImageView.ScaleType.CENTER);
			if (item.icon != 0) {
				button.setImageResource(item.icon);
			}
			final int index = i;
			// The listener answers false to close the menu.
			button.setOnClickListener(v -> {
				if (listener == null || !listener.onMenuItemClick(position, menu, index)) {
					popup.dismiss();
				}
			});
			bar.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			width += item.width;
		}
		popup.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
		return true;
	}

	public interface OnMenuItemClickListener {

		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
