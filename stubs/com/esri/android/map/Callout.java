// Stands in for the ArcGIS Runtime for Android: a view shown on the map over a map point, its bottom centre at the
// point's screen position moved by the offset, no larger than the maximum size.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

public class Callout {
	private final MapView map;
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	private int offsetX;
	private int offsetY;
	private Point anchor;
	private View content;

	Callout(MapView map) {
		this.map = map;
	}

	public void setMaxWidth(int px) {
		maxWidth = px;
	}

	public void setMaxHeight(int px) {
		maxHeight = px;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void refresh() {
		map.requestLayout();
	}

	/**
	 * The content is added and placed at once with no animation, unlike the ArcGIS callout, which
	 * animates its appearance.
	 */
	public void animatedShow(Point anchor, View content) {
		if (this.content != content) {
			animatedHide();
			this.content = content;
			if (content.getParent() != null)
				((ViewGroup) content.getParent()).removeView(content);
			map.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		this.anchor = anchor;
		map.requestLayout();
	}

	public void animatedHide() {
		if (content != null) {
			map.removeView(content);
			content = null;
		}
	}

	public boolean isShowing() {
		return content != null;
	}

	void layout() {
		if (content == null)
			return;
		content.measure(View.MeasureSpec.makeMeasureSpec(Math.min(maxWidth, map.getWidth()), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(Math.min(maxHeight, map.getHeight()), View.MeasureSpec.AT_MOST));
		Point p = map.toScreenPoint(anchor);
		int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
		int left = (int) p.getX() + offsetX - w / 2, top = (int) p.getY() + offsetY - h;
		content.layout(left, top, left + w, top + h);
	}
}
