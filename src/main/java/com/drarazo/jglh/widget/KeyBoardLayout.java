/*
 * Reports soft-keyboard state to a listener by watching global layout passes of the view tree.
 * init, run from the constructor, reads the host Activity's window attributes and registers a
 * global layout listener. On each pass, that listener compares the root view height with the
 * visible window frame and passes either 0 or the root height to KeyBoardLayoutListener. onLayout
 * separately keeps the tallest bottom edge seen and sets mHasKeybord while the current bottom is
 * below it.
 */
package com.drarazo.jglh.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 用于获取键盘高度的类
 */
public class KeyBoardLayout extends RelativeLayout {

	private int mHeight;

	private boolean mHasInit;

	private boolean mHasKeybord;

	private WindowManager.LayoutParams windowLayoutParams;

	private KeyBoardLayoutListener keyBoardLayoutListener;

	public KeyBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KeyBoardLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
		} else {
			mHeight = mHeight < b ? b : mHeight;
		}

		if (mHasInit && mHeight > b) {
			mHasKeybord = true;
		}

		if (mHasInit && mHasKeybord && mHeight == b) {
			mHasKeybord = false;
		}
	}

	/**
	 * 回调接口
	 */
	public interface KeyBoardLayoutListener {
		void heightDiff(int keyBoardheightEx);
	}

	private void init() {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		windowLayoutParams = ((Activity) getContext()).getWindow()
				.getAttributes();
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindowVisibleDisplayFrame(r);
				int screenHeight = getRootView().getHeight();
				int heightDifference = screenHeight - (r.bottom - r.top);
				// Counts as visible when more than a third of the screen is covered; for example,
				// root 1920 and frame 1000 give 920, which is above 640.
				boolean isKeyboardVisible = heightDifference > screenHeight / 3;
				
				int diff = (getRootView().getHeight() - getHeight());
				
				if (keyBoardLayoutListener != null) {
					if(isKeyboardVisible) {
						diff =  getRootView().getHeight();
					} 
					
					if(isHind() || !isKeyboardVisible) {
						diff = 0;
					}
					
					keyBoardLayoutListener.heightDiff(diff);
				}
			}
		});
	}

	/**
	 * Compares the whole softInputMode value for equality, so it is true only when the window's
	 * mode is exactly that state.
	 */
	public boolean isHind() {
		return windowLayoutParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
	}

	public void setKeyBoardLayoutListener(
			KeyBoardLayoutListener keyBoardLayoutListener) {
		this.keyBoardLayoutListener = keyBoardLayoutListener;
	}

}
