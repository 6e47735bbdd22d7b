/*
 * Implements a pull-to-refresh list: a header inflated from a layout is hidden above the first row
 * by a negative top padding and revealed as the user drags down from the top. onTouchEvent turns
 * drag distance into State transitions, and stateChanged applies each State to the header's arrow,
 * progress bar and text. stateChanged also calls the OnRefreshListener whenever REFRESHING is
 * entered. An internal scroll listener decides whether a drag may start, and the caller must call
 * onRefreshComplete to collapse the header once its refresh work is done.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.pta.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullRefreshListView extends ListView {

    /**
     * Class Constractor
     * 
     * @param context
     * @param attrs
     */
    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor ends in initView, so the header views exist before any adapter is set;
        // setAdapter writes into tvInfo and relies on this.
        initView(context);
    }

    /**
     * Class Constractor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Class Constractor
     * 
     * @param context
     */
    public PullRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * State
     * 
     */
    public enum State {
        /**
         * ORIGNAL means the header is hidden, the two pull states differ by whether the pull has
         * reached headerHeight, and REFRESHING holds until onRefreshComplete.
         */
        ORIGNAL, PULL_TO_REFRESH, REFRESHING, RELEASE_TO_REFRESH
    }

    /**
     * OnRefreshListener
     * 
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /*
     * header container.
     */
    protected LinearLayout header;

    /*
     * header height
     */
    protected int headerHeight;

    /**
     * Finger travel is divided by RATIO, so the header moves one pixel for every three the finger
     * moves.
     */
    protected static final int RATIO = 3;

    protected int currentPositionY;

    /*
     * when touch down.
     */
    protected int downPositionY;
    /**
     * Drag distance after dividing by RATIO, measured from the ACTION_DOWN position; it is
     * negative when the finger is above where it went down.
     */
    protected int pullDistance;

    /*
     * arrow image.
     */
    protected ImageView ivArrow;

    /*
     * progress bar.
     */
    protected ProgressBar pbRefresh;

    /*
     * text view.
     */
    protected TextView tvInfo;

    /*
     * state value.
     */
    protected State state;

    /*
     * can pull to refresh.
     */
    protected boolean canPullToRefresh;

    /*
     * animation
     */
    protected Animation animation;

    protected boolean isBack;

    /**
     * The caller's scroll listener is kept here because setOnScrollListener is overridden; the
     * internal listener forwards every call to it.
     */
    protected AbsListView.OnScrollListener onScrollListener;

    /**
     * Called each time REFRESHING is entered, whether by a release past the threshold or by
     * refresh().
     */
    protected OnRefreshListener onRefreshListener;

    /**
     * initialize view.
     * 
     * @param context
     */
    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the header has no layout params yet and measureView supplies
        // defaults.
        header = (LinearLayout) inflater.inflate(R.layout.header_refresh, null);
        ivArrow = (ImageView) header.findViewById(R.id.iv_header_arrow);
        pbRefresh = (ProgressBar) header.findViewById(R.id.pb_header_refresh);
        tvInfo = (TextView) header.findViewById(R.id.tv_refresh_info);

        // The header is measured by hand because it has not been laid out yet; its height then
        // becomes the negative top padding that places it fully above the list's top edge.
        measureView(header);
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        header.invalidate();
        addHeaderView(header);
        state = State.ORIGNAL;

        // super is called directly because this class's setOnScrollListener only stores the
        // caller's listener; this wrapper stays installed and forwards to it.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // Pulling is allowed only while row 0, the header, is the first visible item, that
                // is, while the list is scrolled to its top.
                if (firstVisibleItem == 0) {
                    canPullToRefresh = true;
                } else {
                    canPullToRefresh = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

        });

        // Flips the arrow 180 degrees about its centre over 250 ms; fillAfter keeps it flipped
        // until another state calls clearAnimation.
        animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());

    }

    /**
     * measure view.
     * 
     * @param view
     */
    protected void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Parent spec 0 means UNSPECIFIED with size 0, so the width is not bounded by any real
        // parent here.
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height;
        int tempheight = params.height;
        // A fixed positive height is measured exactly; MATCH_PARENT and WRAP_CONTENT (negative
        // constants) and 0 fall to UNSPECIFIED, so the header reports its natural content height.
        if (tempheight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempheight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    /**
     * state changed.
     */
    protected void stateChanged() {
        // ORIGNAL collapses the header and restores the pull prompt; clearing the animation
        // returns the arrow upright for the next pull.
        if (state == State.ORIGNAL) {
            tvInfo.setVisibility(View.VISIBLE);
            ivArrow.clearAnimation();
            tvInfo.setText(getResources().getString(R.string.list_pull_refresh));
            header.setPadding(0, -headerHeight, 0, 0);
        } else if (state == State.PULL_TO_REFRESH) {
            ivArrow.setVisibility(View.VISIBLE);
            pbRefresh.setVisibility(View.INVISIBLE);
            ivArrow.clearAnimation();
            tvInfo.setVisibility(View.VISIBLE);
        } else if (state == State.RELEASE_TO_REFRESH) {
            ivArrow.setVisibility(View.VISIBLE);
            pbRefresh.setVisibility(View.INVISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            ivArrow.clearAnimation();
            tvInfo.setText(getResources().getString(R.string.list_release_to_refresh));
            // The arrow flips to signal that releasing now will start a refresh.
            ivArrow.startAnimation(animation);
        } else if (state == State.REFRESHING) {
            ivArrow.clearAnimation();
            ivArrow.setVisibility(View.INVISIBLE);
            pbRefresh.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(getResources().getString(R.string.list_refreshing));
            // Zero padding shows the whole header while the refresh runs; the listener is called
            // only after the header has been updated.
            header.setPadding(0, 0, 0, 0);
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
    }

    /**
     * refresh.
     */
    public void refresh() {
        // Starts a refresh from code, running the same path as a release, including the listener
        // call.
        state = State.REFRESHING;
        stateChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Screen coordinates; only the difference from downPositionY is used.
        int positionY = (int) ev.getRawY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downPositionY = positionY;
            break;
        case MotionEvent.ACTION_UP:
            // On release, a pull short of headerHeight snaps back to ORIGNAL and a pull past it
            // starts the refresh; ORIGNAL and REFRESHING are left unchanged.
            if (state != State.REFRESHING) {
                if (state == State.PULL_TO_REFRESH) {
                    state = State.ORIGNAL;
                } else if (state == State.RELEASE_TO_REFRESH) {
                    state = State.REFRESHING;
                } else {
                    break;
                }
                stateChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (canPullToRefresh) {
                currentPositionY = positionY;
                // Example: with headerHeight 100 and the finger 240 px below its down point,
                // pullDistance is 80, so the padding becomes -20 and 80 px of header show; at 300
                // px the distance reaches 100 and the state becomes RELEASE_TO_REFRESH.
                pullDistance = (currentPositionY - downPositionY) / RATIO;
                /*
                 * if state is refreshing, do nothing.
                 */
                if (state != State.REFRESHING) {

                    /*
                     * state value from ORIGINAL to PULL_TO_REFRESH.
                     */
                    if (state == State.ORIGNAL && pullDistance > 0) {
                        state = State.PULL_TO_REFRESH;
                        stateChanged();
                    }
                    /*
                     * state value from PULL_TO_REFRESH to RELEASE_TO_REFRESH,
                     * otherwise the header follows the pull.
                     */
                    else if (state == State.PULL_TO_REFRESH) {
                        if (pullDistance >= headerHeight) {
                            state = State.RELEASE_TO_REFRESH;
                            stateChanged();
                        } else {
                            header.setPadding(0, pullDistance - headerHeight, 0, 0);
                        }
                    }
                    /*
                     * state from RELEASE_TO_REFRESH to ORIGINAL or to
                     * PULL_TO_REFRESH.
                     */
                    else if (state == State.RELEASE_TO_REFRESH) {
                        // Moving back above the down point drops straight to ORIGNAL; moving back
                        // under headerHeight returns to PULL_TO_REFRESH, so a release then
                        // cancels.
                        if (pullDistance < 0) {
                            state = State.ORIGNAL;
                            stateChanged();
                        } else if (pullDistance < headerHeight) {
                            state = State.PULL_TO_REFRESH;
                            isBack = true;
                            stateChanged();
                        }
                    }

                    if (state == State.REFRESHING) {
                        header.setPadding(0, pullDistance - headerHeight, 0, 0);
                    }
                }
            }
            break;
        default:
            break;
        }
        // Every event also reaches ListView, so the list keeps handling its own scrolling during a
        // pull.
        return super.onTouchEvent(ev);
    }

    /**
     * called when refresh complete.
     */
    public void onRefreshComplete() {
        // stateChanged writes the pull prompt first; the time text below then overwrites it, so
        // the collapsed header shows the last update time.
        state = State.ORIGNAL;
        stateChanged();
        Date date = new Date(RadioApplication.getCurrentTimeInMillis());
        // hh:mm shows the hour on a 12-hour clock and the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.CHINA);
        tvInfo.setText(getResources().getString(R.string.list_update_time) + sdf.format(date));
        // Returns the list to its first row after the refresh.
        this.setSelection(0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Gives the hidden header an update time before the first refresh takes place.
        Date date = new Date(RadioApplication.getCurrentTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.CHINA);
        tvInfo.setText(getResources().getString(R.string.list_update_time) + sdf.format(date));
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Only stored; the internal listener from initView calls it, so replacing it never stops
        // canPullToRefresh from updating.
        this.onScrollListener = onScrollListener;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

}
