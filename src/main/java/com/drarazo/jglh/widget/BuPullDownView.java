/*
 * A FrameLayout that stacks its children vertically between two inflated loading views and scrolls
 * its own content so that the top loading view starts hidden above the visible area. Touches pass
 * from dispatchTouchEvent into a GestureDetector, whose onScroll moves the content by half the
 * finger distance when the edge flags read from the listener allow it. On release, startScroll
 * animates back through the Scroller, and computeScroll applies each frame. When a refresh-style
 * scroll ends, the Handler waits 400 ms, asks the listener to refresh and settles again.
 * isFristTouch is false while an animation runs, and dispatchTouchEvent swallows touches until it
 * turns true again.
 */
package com.drarazo.jglh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.drarazo.pta.R;

@SuppressLint("HandlerLeak")
public class BuPullDownView extends FrameLayout implements GestureDetector.OnGestureListener
{
	static final String TAG = BuPullDownView.class.getName();

	public BuPullDownView(Context context)
	{
		this(context, null);
	}

	public BuPullDownView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BuPullDownView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		currentBgColor = bgColor;

		isScrollToTop = false;
		isScrollFarTop = false;
		isMoveTop = false;
		isMoveDown = false;
		isScrollStoped = false;
		isFristTouch = true;
		isHideTopView = false;
		closeTopAllowRefersh = true;
		hasbottomViewWithoutscroll = true;
		bgColor = Color.parseColor("#ffffffff");
		scrollType = SCROLL_TYPE_TOP;
		// The Handler runs 400 ms after a refresh-style animation ends, as scheduled by
		// computeScroll. A top refresh calls refreshData and, if the top view is visible, jumps
		// back to topViewHeight to hide it. Bottom scrolls skip the switch and only call
		// startScroll.
		mHandler = new Handler()
		{
			public void handleMessage(Message paramMessage)
			{
				super.handleMessage(paramMessage);
				switch (scrollType)
				{
				case SCROLL_TYPE_TOP:
					if (pullDownViewListener != null)
					{
						pullDownViewListener.refreshData();
					}
					if (topView.getVisibility() == View.VISIBLE)
					{
						BuPullDownView.this.scrollTo(0, topViewHeight);
					}
					break;
				}

				startScroll();
			}
		};

		mScroller = new Scroller(context, new AccelerateInterpolator());
		mGestureDetector = new GestureDetector(context, this);

		this.context = context;
	}

	/**
	 * Children are laid out one below the other at their measured heights, skipping GONE ones, so
	 * the content can be taller than the frame and is shown by scrolling. For example, with a 120
	 * px top loading view, scrollY 120 puts the first real child at the top edge.
	 */
	protected void onLayout(boolean paramBoolean, int p2, int p3, int p4, int p5)
	{

		// The two loading views are added once: one at index 0, so it becomes topView, and one at
		// the end, so it becomes bottomView. Their LayoutParams are MATCH_PARENT wide and
		// WRAP_CONTENT tall.
		if (!isLoadingViewAdded)
		{
			View topLoadingView = inflate(context, R.layout.loading_view, null);
			View bottomLoadingView = inflate(context, R.layout.loading_view, null);

			addView(topLoadingView, 0, new LayoutParams(-1, -2));
			addView(bottomLoadingView, new LayoutParams(-1, -2));
			this.isLoadingViewAdded = true;
		}
		int childCount = this.getChildCount();
		int scrollY = 0;
		for (int i = 0; i < childCount; i++)
		{
			View localView = this.getChildAt(i);
			int currentViewHeight = localView.getMeasuredHeight();
			if (localView.getVisibility() != View.GONE)
			{
				localView.layout(0, scrollY, localView.getMeasuredWidth(), scrollY + currentViewHeight);
				scrollY += currentViewHeight;
			}
		}

		topView = this.getChildAt(0);
		bottomView = this.getChildAt(this.getChildCount() - 1);
		// Every layout pass resets the top view to VISIBLE and the bottom view to INVISIBLE,
		// overriding any earlier setTopViewInitialize call until the next accepted touch.
		topView.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		topViewHeight = topView.getHeight();
		bottomViewHeight = bottomView.getHeight();
		topViewHeightCurrentPotion = topViewHeight;

		// The initial hide happens once, and only after the top view has a nonzero height.
		if (!isHideTopView && topViewHeight != 0)
		{
			isHideTopView = true;
			scrollTo(0, topViewHeight);
		}
	}

	private static final int WAIT_TIME = 400;

	public final int getTopViewHeight()
	{
		return this.topViewHeight;
	}

	/**
	 * With refresh enabled (closeTopAllowRefersh false), this scrolls to 0 when the top view is
	 * visible, so the view shows. It also sets isScrollStoped, so computeScroll schedules
	 * refreshData when the animation ends. Otherwise it animates back to topViewHeight. For
	 * example, at scrollY 120 with a height of 120, startScroll(0, 120, 0, -120) ends at 0.
	 */
	public final void startTopScroll()
	{
		if (!closeTopAllowRefersh)
		{
			if (topView.getVisibility() == View.INVISIBLE)
			{
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
			}

			if (topView.getVisibility() == View.VISIBLE)
			{
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
			}
			scrollType = SCROLL_TYPE_TOP;
			isScrollStoped = true;
			isFristTouch = false;
		} else
		{
			mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
		}

		postInvalidate();
	}

	/**
	 * Turns on the background switching done in onScrollChanged.
	 */
	public final void Ok()
	{
		isBgChangeEnabled = true;
	}

	public void setPullDownViewListener(PullDownViewListener pullDownViewListener)
	{
		this.pullDownViewListener = pullDownViewListener;
	}

	public final void setCloseTopAllowRefersh(boolean allowRefersh)
	{
		closeTopAllowRefersh = allowRefersh;
	}

	public final void setHasbottomViewWithoutscroll(boolean hasbottomViewWithoutscroll)
	{
		this.hasbottomViewWithoutscroll = hasbottomViewWithoutscroll;
	}

	public final void setTopViewInitialize(boolean visiable)
	{
		// true:VISIBLE; false:INVISIBLE;
		topViewInitializeVisibility = visiable ? View.VISIBLE : View.INVISIBLE;
		if (topView != null)
		{
			topView.setVisibility(topViewInitializeVisibility);
		}

	}

	/**
	 * This is the scroll offset where the background switches. MIN_VALUE marks it as unset, and
	 * onLayout sets it to topViewHeight.
	 */
	private int topViewHeightCurrentPotion = Integer.MIN_VALUE;

	/**
	 * While the top loading area is in view (t at or below the threshold), a drawable resource is
	 * used as the background. Past the threshold, the solid bgColor is used. currentBgColor
	 * records which was applied last, so the background is set only when crossing the threshold.
	 * For example, with a threshold of 120, t=80 applies the resource and t=130 applies bgColor.
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (isBgChangeEnabled)
		{
			if (topViewHeightCurrentPotion == Integer.MIN_VALUE)
			{
				topViewHeightCurrentPotion = topViewHeight;
			}
			if (t <= topViewHeightCurrentPotion && currentBgColor != TRANSPARENT_COLOR)
			{
				setBackgroundResource(2130838685);
				currentBgColor = TRANSPARENT_COLOR;
			} else if (t > topViewHeightCurrentPotion && currentBgColor != bgColor)
			{
				setBackgroundColor(bgColor);
				currentBgColor = bgColor;
			}
		}
	}

	private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");

	/**
	 * A new finger-down stops any running settle animation, so the drag starts from the current
	 * offset.
	 */
	public boolean onDown(MotionEvent paramMotionEvent)
	{
		if (!mScroller.isFinished())
			mScroller.abortAnimation();
		isMoveTop = true;
		return false;
	}

	public void onShowPress(MotionEvent paramMotionEvent)
	{
	}

	public boolean onSingleTapUp(MotionEvent paramMotionEvent)
	{
		return false;
	}

	/**
	 * distanceY is positive when the finger moves up. The movement is halved, and a small positive
	 * distance becomes at least 1, while the initial -1 gives a small negative distance a step of
	 * -1. For example, 7 becomes 3, 1 becomes 1, and -1 becomes -1. Returning true makes
	 * dispatchTouchEvent cancel the event for the children.
	 */
	public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
	{
		int i = -1;

		if (paramFloat2 <= 0)
		{
			isMoveDown = false;
		} else
		{
			isMoveDown = true;
		}

		if ((isMoveDown && isScrollFarTop) || (!isMoveDown && getScrollY() - topViewHeight > 0 && isScrollFarTop))
		{
			int j = (int) (0.5D * paramFloat2);
			if (j != 0)
			{
				i = j;
			} else if (paramFloat2 > 0)
			{
				i = 1;
			}
			// This clamp keeps an upward finger move on the bottom pull from scrolling back above
			// the resting offset topViewHeight.
			if (getScrollY() + i < topViewHeight && !isMoveDown)
			{
				i = topViewHeight - getScrollY();
			}
			scrollBy(0, i);
			return true;
		}

		if ((!isMoveDown && isScrollToTop) || (isMoveDown && getScrollY() - topViewHeight < 0 && isScrollToTop))
		{
			int j = (int) (0.5D * paramFloat2);
			if (j != 0)
			{
				i = j;
			} else if (paramFloat2 > 0)
			{
				i = 1;
			}
			// This clamp keeps a top pull from passing the resting offset topViewHeight.
			if (getScrollY() + i > topViewHeight)
			{
				i = topViewHeight - getScrollY();
			}
			scrollBy(0, i);
			return true;
		}
		return false;
	}

	public void onLongPress(MotionEvent paramMotionEvent)
	{
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for an unparseable string. currentBgColor
	 * is updated so the next threshold check compares against the new color.
	 */
	public final void nh(String colorStr)
	{
		bgColor = Color.parseColor(colorStr);
		currentBgColor = bgColor;
	}

	public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
	{
		return false;
	}

	/**
	 * The two checks are independent. Being above topViewHeight settles the top, using the same
	 * rules as startTopScroll. Being beyond bottomViewHeight settles the bottom: it goes to
	 * bottomViewHeight, or to twice that when the bottom view is visible, and in that case is
	 * marked as a refresh scroll.
	 */
	private void startScroll()
	{
		if (getScrollY() - topViewHeight < 0)
		{
			if (!closeTopAllowRefersh)
			{
				if (topView.getVisibility() == View.INVISIBLE)
				{
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
				}

				if (topView.getVisibility() == View.VISIBLE)
				{
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
				}
				scrollType = SCROLL_TYPE_TOP;
				isScrollStoped = true;
				isFristTouch = false;
			} else
			{
				mScroller.startScroll(0, getScrollY(), 0, -getScrollY() + topViewHeight, 200);
			}

			postInvalidate();
		}

		if (getScrollY() > bottomViewHeight)
		{
			if (!hasbottomViewWithoutscroll)
			{
				if (bottomView.getVisibility() == View.INVISIBLE)
				{
					mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight - getScrollY(), 200);
				}
				if (bottomView.getVisibility() == View.VISIBLE)
				{
					mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight + bottomViewHeight - getScrollY(), 200);
				}
				scrollType = SCROLL_TYPE_BOTTOM;
				isScrollStoped = true;
				isFristTouch = false;
			} else
			{
				mScroller.startScroll(0, getScrollY(), 0, bottomViewHeight - getScrollY(), 200);
			}
			postInvalidate();
		}

		isMoveTop = false;
		isMoveDown = false;
	}

	/**
	 * Touches are handled only while isFristTouch is true, and any other touch returns true
	 * unhandled. Each accepted event rereads the edge flags from the listener and reapplies the
	 * initial visibilities. UP still reaches the children after settling, but CANCEL does not.
	 */
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
	{
		boolean bool = true;
		if (isFristTouch)
		{
			if (pullDownViewListener != null)
			{
				isScrollToTop = pullDownViewListener.isListViewToTop();
				isScrollFarTop = pullDownViewListener.isListViewToBottom();
			} else
			{
				isScrollToTop = false;
				isScrollFarTop = false;
			}

			if (topViewInitializeVisibility == View.VISIBLE)
			{
				if (!closeTopAllowRefersh)
				{
					topView.setVisibility(View.VISIBLE);
				} else
				{
					topView.setVisibility(View.INVISIBLE);
				}
			}

			if (bottomViewInitializeVisibility == View.VISIBLE)
			{
				if (!hasbottomViewWithoutscroll)
				{
					bottomView.setVisibility(View.VISIBLE);
				} else
				{
					bottomView.setVisibility(View.INVISIBLE);
				}
			}

			if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
			{
				startScroll();
				bool = super.dispatchTouchEvent(paramMotionEvent);
			} else if (paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL)
			{
				startScroll();
			} else
			{
				// When onScroll has consumed the move, the same event object is turned into
				// ACTION_CANCEL before it goes to the children, so they drop their own press or
				// scroll handling.
				if (mGestureDetector.onTouchEvent(paramMotionEvent))
				{
					paramMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
					bool = super.dispatchTouchEvent(paramMotionEvent);
				} else
				{
					bool = super.dispatchTouchEvent(paramMotionEvent);
				}
			}
		}

		return bool;
	}

	/**
	 * The Scroller position is applied each frame until it finishes. Then a pending refresh flag
	 * is cleared and exactly one delayed message is sent.
	 */
	public void computeScroll()
	{
		super.computeScroll();

		if (!mScroller.computeScrollOffset())
		{
			if (isScrollStoped)
			{
				isScrollStoped = false;
				mHandler.sendEmptyMessageDelayed(0, WAIT_TIME);
			}

		} else
		{
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		isFristTouch = mScroller.isFinished();
	}

	/**
	 * This is reached only when no child consumed the event. Returning true keeps the rest of the
	 * gesture coming here, so the UP can set the edge flags and settle.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		switch (paramMotionEvent.getAction())
		{
		case MotionEvent.ACTION_UP:
			if (getScrollY() - topViewHeight < 0)
			{
				isScrollToTop = true;
			}
			if (getScrollY() > bottomViewHeight)
			{
				isScrollFarTop = true;
			}
			startScroll();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * These are applied by dispatchTouchEvent on each accepted touch. A VISIBLE value turns the
	 * pulled loading view on, but only when that edge's refresh is enabled.
	 */
	private int topViewInitializeVisibility = View.INVISIBLE;
	private int bottomViewInitializeVisibility = View.INVISIBLE;
	private boolean isLoadingViewAdded = false;

	private static final int SCROLL_TYPE_TOP = 0;
	private static final int SCROLL_TYPE_BOTTOM = 1;
	private boolean isScrollToTop;
	private boolean isScrollFarTop;
	boolean isMoveTop;
	private boolean isMoveDown;
	private boolean isScrollStoped;
	private boolean isFristTouch;
	private boolean isHideTopView;
	/**
	 * When true, a top pull springs back to topViewHeight without calling refreshData.
	 */
	private boolean closeTopAllowRefersh;
	private boolean hasbottomViewWithoutscroll;
	private int bgColor;
	private int currentBgColor;
	private int scrollType;
	private Handler mHandler;
	private Context context;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	private int topViewHeight;
	private int bottomViewHeight;
	private View topView;
	private View bottomView;
	private PullDownViewListener pullDownViewListener;
	private boolean isBgChangeEnabled = false;

	/**
	 * isListViewToTop allows pulling the top, isListViewToBottom allows pulling the bottom, and
	 * refreshData is called 400 ms after a top refresh animation ends.
	 */
	public interface PullDownViewListener
	{
		public abstract boolean isListViewToTop();

		public abstract boolean isListViewToBottom();

		public abstract void refreshData();
	}

}
