/*
 * Wraps a full-width, wrap-height, focusable PopupWindow whose content view and lifecycle hooks
 * come from a BuAlertPopListen. The inner BuPopupWindow asks the listener for the view during
 * construction, optionally measures it, installs it, then hands it back through onViewCreated.
 * After that, each show or dismiss call on the window triggers the matching listener callback. The
 * outer class only shows the window centred on a parent view, and it skips showing when the window
 * is already visible.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calrelor.pta.lib.R;

public class BuAlertPopWindow {

	private BuPopupWindow buPopupWindow = null;

	public BuAlertPopWindow(Context context, BuAlertPopListen listen) {
		buPopupWindow = new BuPopupWindow(context, listen);
	}

	public BuPopupWindow getPopWindow() {
		return buPopupWindow;
	}

	public void dismiss() {
		if (buPopupWindow != null) {
			buPopupWindow.dismiss();
		}
	}

	public void show(View parent) {
		if (buPopupWindow != null && !buPopupWindow.isShowing()) {
			buPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			buPopupWindow.update();
		}
	}

	/**
	 * x and y are offsets applied together with Gravity.CENTER, not absolute screen coordinates.
	 */
	public void show(View parent, int x, int y) {
		if (buPopupWindow != null && !buPopupWindow.isShowing()) {
			buPopupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
			buPopupWindow.update();
		}
	}

	/**
	 * Only getInflaterView must be supplied; the other hooks default to no-ops, and isMeasured
	 * defaults to false, so no measuring happens unless overridden.
	 */
	public abstract static class BuAlertPopListen {

		public void showCallBack() {
		}

		public void dismissCallBack() {
		}

		public boolean isMeasured() {
			return false;
		}

		public void onViewCreated(View v) {
		}

		public abstract View getInflaterView();
	}

	public class BuPopupWindow extends PopupWindow {
		private BuAlertPopListen alertPopListen;
		private int mViewHeight;
		private int mViewWidth;

		/**
		 * Every listener hook used by loadViews runs inside this constructor, so the listener must
		 * already be able to build its view when the window is created.
		 */
		public BuPopupWindow(Context context, BuAlertPopListen listen) {
			super(context);
			this.alertPopListen = listen;
			this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_translate1x1));
			loadViews();
		}

		public void showAsDropDown(View anchor) {
			super.showAsDropDown(anchor);
			alertPopListen.showCallBack();
		}

		public void showAsDropDown(View anchor, int xoff, int yoff) {
			super.showAsDropDown(anchor, xoff, yoff);
			alertPopListen.showCallBack();
		}

		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			super.showAtLocation(parent, gravity, x, y);
			alertPopListen.showCallBack();
		}

		public void dismiss() {
			super.dismiss();
			// The callback fires on every dismiss call, including one made when the window is not
			// showing.
			alertPopListen.dismissCallBack();
		}

		private void loadViews() {
			View mContentView = alertPopListen.getInflaterView();
			if (alertPopListen.isMeasured()) {
				onMeasured(mContentView);
			}

			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			this.setContentView(mContentView);
			this.setFocusable(true);

			alertPopListen.onViewCreated(mContentView);
		}

		/**
		 * Measuring with two UNSPECIFIED specs lets the view report its natural size; the results
		 * fill mViewWidth and mViewHeight, which otherwise stay 0 unless set through the setters.
		 */
		private void onMeasured(View mContentView) {
			// 主动测量mContentView
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mContentView.measure(w, h);
			mViewWidth = mContentView.getMeasuredWidth();
			mViewHeight = mContentView.getMeasuredHeight();
		}

		public int getmViewWidth() {
			return mViewWidth;
		}

		public void setmViewWidth(int mViewWidth) {
			this.mViewWidth = mViewWidth;
		}

		public int getmViewHeight() {
			return mViewHeight;
		}

		public void setmViewHeight(int mViewHeight) {
			this.mViewHeight = mViewHeight;
		}
	}
}
