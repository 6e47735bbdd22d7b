/*
 * A GridView that, after every measure, checks whether its adapter implements
 * IOptimizeGridAdapter. If it does, it rewrites that adapter's list so its length is a multiple of
 * the column count.
 */
package com.calrelor.pta.lib.widget.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose last row is always full: when measured, the items of an IOptimizeGridAdapter are
 * padded with the adapter's null item up to a multiple of the column count.
 */
public class OptimizeGridView extends GridView {

	public interface IOptimizeGridAdapter<T> {
		List<T> getItems();

		void setItems(List<T> items);

		T getNullItem();

		boolean isNullItem(T item);
	}

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The column count is settled only after the superclass has measured, and the > 0 check
		// keeps a count of zero or less away from the modulo.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getAdapter() instanceof IOptimizeGridAdapter && getNumColumns() > 0) {
			fillLastRow((IOptimizeGridAdapter<?>) getAdapter(), getNumColumns());
		}
	}

	/**
	 * Drops the null items, pads again for columns; sets the items only when they change.
	 */
	static <T> void fillLastRow(IOptimizeGridAdapter<T> adapter, int columns) {
		List<T> items = new ArrayList<T>();
		for (T item : adapter.getItems()) {
			if (!adapter.isNullItem(item)) {
				items.add(item);
			}
		}
		// Example: 7 real items in 3 columns get 2 null items, giving 9. With 4 columns the old
		// padding is dropped and 1 null item is added, giving 8.
		while (items.size() % columns != 0) {
			items.add(adapter.getNullItem());
		}
		// Setting the list only when it changes lets a repeated measure with the same columns
		// leave the adapter alone.
		if (!items.equals(adapter.getItems())) {
			adapter.setItems(items);
		}
	}
}
