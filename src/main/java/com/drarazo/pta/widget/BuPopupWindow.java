/*
 * A PopupWindow whose constructors only forward to the platform's, plus an optional listener that
 * is told after each dismiss. Unlike BuPopMenu's inner window, the listener here runs once the
 * window has already closed, and it may be absent.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class BuPopupWindow extends PopupWindow{
	private BuPopupWindowListener buPopupWindowListener;
	


	public BuPopupWindow() {
		super();
	}



	public BuPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	public BuPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public BuPopupWindow(Context context) {
		super(context);
	}



	public BuPopupWindow(int width, int height) {
		super(width, height);
	}



	public BuPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}



	public BuPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}



	public BuPopupWindow(View contentView) {
		super(contentView);
	}



	public void setBuPopupWindowListener(
			BuPopupWindowListener buPopupWindowListener) {
		this.buPopupWindowListener = buPopupWindowListener;
	}



	/* (non-Javadoc)
	 * @see android.widget.PopupWindow#dismiss()
	 */
	@Override
	public void dismiss() {
		 super.dismiss();
		 // Reached after super.dismiss, so the window is already gone; a null listener just skips
		 // the callback.
		 if(buPopupWindowListener!=null)
			 buPopupWindowListener.dismiss();
	}



	public interface BuPopupWindowListener{
		public void dismiss();
	}

}
