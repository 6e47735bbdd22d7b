/*
 * Animates a three-frame icon, with an optional prefix image, text and progress bar, and lets only
 * one instance play at a time. init reads a mode string from styled attributes and either builds
 * the children in code or inflates a layout; the same string picks the drawable set used by the
 * handler. start spawns a thread that sends frame numbers 1 to 3 every 500 ms to the handler,
 * which swaps the icon and hides the progress bar. stop sets flags that the thread polls, and the
 * thread finally sends -1 to restore the resting frame.
 */
package com.drarazo.jglh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.pta.R;

@SuppressLint("HandlerLeak")
public class BuPttAnimView extends LinearLayout {
  /**
   * The string values are compared against the mode attribute read at index 0 of PttAnimView.
   */
  private enum Orientation {
    RIGHT("right"), LEFT("left"), DEFIND("defind"), CIRCLE("circle");
    public String orientation = null;

    Orientation(String orientation) {
      this.orientation = orientation;
    }
  }

  private Context context;

  /**
   * Shared across all instances; start stops the previous holder before taking its place.
   */
  public static BuPttAnimView currentPlayingView = null;

  private ImageView prefix_iv;

  private ImageView iv;
  private TextView tv;
  private ProgressBar wait_pb;

  /**
   * Loop flag read by the animation thread; it is volatile so a write from stop is seen there.
   */
  private volatile boolean config = false;
  private Thread animThread = null;
  private Handler handler;

  /**
   * Checked before each frame; when set, the current pass sends frame 3 and leaves the inner loop.
   */
  private boolean isStop = false;

  public BuPttAnimView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    setOrientation(LinearLayout.HORIZONTAL);
    setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    setVerticalGravity(Gravity.CENTER_VERTICAL);
    setGravity(Gravity.CENTER);
    prefix_iv = new ImageView(context);
    iv = new ImageView(context);
    tv = new TextView(context);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PttAnimView);
    // Index 0 holds the mode string and index 3 the prefix drawable.
    String orientation = typedArray.getString(0);
    // Always true here, so each code-built mode shows its resting frame at once.
    boolean isShowbackgroud = true;

    if (typedArray.hasValue(3)) {
      Drawable drawable = typedArray.getDrawable(3);
      prefix_iv.setImageDrawable(drawable);
    }

    // A missing or unknown mode adds no children, and the handler then never changes the icon.
    if (Orientation.RIGHT.orientation.equals(orientation)) {
      addView(prefix_iv);
      addView(iv);
      addView(tv);

      if (isShowbackgroud) {
        iv.setImageResource(R.drawable.ic_ptt_action_l_3_d);
      }
    } else if (Orientation.LEFT.orientation.equals(orientation)) {
      addView(tv);
      addView(iv);
      addView(prefix_iv);

      if (isShowbackgroud) {
        iv.setImageResource(R.drawable.ic_ptt_action_r_3_d);
      }
    } else if (Orientation.CIRCLE.orientation.equals(orientation)) {
      addView(prefix_iv);
      addView(iv);
      addView(tv);

      if (isShowbackgroud) {
        iv.setImageResource(R.drawable.ic_ptt_action_c_3_d);
      }
    } else if (Orientation.DEFIND.orientation.equals(orientation)) {
      // The views built above are replaced by the inflated ones; only this mode sets wait_pb.
      LayoutInflater.from(context).inflate(R.layout.bu_ptt_anim_view_defind, this);
      prefix_iv = (ImageView) findViewById(R.id.prefix_iv);
      iv = (ImageView) findViewById(R.id.bu_icon);
      tv = (TextView) findViewById(R.id.bu_txt);
      wait_pb = (ProgressBar) findViewById(R.id.wait_pb);
    }

    initHandler(orientation);
    typedArray.recycle();
  }

  public void loading() {
    // wait_pb exists only in the inflated mode, so in other modes this does nothing.
    if (wait_pb != null) {
      wait_pb.setVisibility(View.VISIBLE);
    }
  }

  public void start() {
    // Stopping the previous view only sets its flags; its thread exits at its next check.
    if (currentPlayingView != null)
      currentPlayingView.stop();
    isStop = false;
    currentPlayingView = this;
    config = true;

    animThread = new Thread(new Runnable() {

      @Override
      public void run() {

        while (config) {
          // Each pass shows frames 1, 2 and 3 at 500 ms intervals, so one cycle takes 1.5 s;
          // config is rechecked only after a full pass or a break.
          for (int i = 1; i <= 3; i++) {
            if (isStop) {
              handler.sendEmptyMessage(3);
              break;
            } else {
              handler.sendEmptyMessage(i);
              try {
                Thread.sleep(500);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }

        // 动画结束，恢复静止图标
        handler.sendEmptyMessage(-1);
      }
    });

    animThread.start();
  }

  private void initHandler(final String orientation) {
    // Created without a looper argument, so it binds to the thread running init, normally the UI
    // thread, and messages from the animation thread are handled there.
    handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        // Every message, whether a frame or the reset, hides the progress bar shown by loading.
        stopLoading();
        if (Orientation.RIGHT.orientation.equals(orientation)) {
          switch (msg.what) {
          // -1 and 3 both show the resting frame.
          case -1:
            iv.setImageResource(R.drawable.ic_ptt_action_l_3_d);
            break;
          case 1:
            iv.setImageResource(R.drawable.ic_ptt_action_l_1_d);
            break;
          case 2:
            iv.setImageResource(R.drawable.ic_ptt_action_l_2_d);
            break;
          case 3:
            iv.setImageResource(R.drawable.ic_ptt_action_l_3_d);
            break;
          }
        } else if (Orientation.LEFT.orientation.equals(orientation)) {
          switch (msg.what) {
          case -1:
            iv.setImageResource(R.drawable.ic_ptt_action_r_3_d);
            break;
          case 1:
            iv.setImageResource(R.drawable.ic_ptt_action_r_1_d);
            break;
          case 2:
            iv.setImageResource(R.drawable.ic_ptt_action_r_2_d);
            break;
          case 3:
            iv.setImageResource(R.drawable.ic_ptt_action_r_3_d);
            break;
          }
        } else if (Orientation.CIRCLE.orientation.equals(orientation)) {
          switch (msg.what) {
          case -1:
            iv.setImageResource(R.drawable.ic_ptt_action_c_3_d);
            break;
          case 1:
            iv.setImageResource(R.drawable.ic_ptt_action_c_1_d);
            break;
          case 2:
            iv.setImageResource(R.drawable.ic_ptt_action_c_2_d);
            break;
          case 3:
            iv.setImageResource(R.drawable.ic_ptt_action_c_3_d);
            break;
          }
        } else if (Orientation.DEFIND.orientation.equals(orientation)) {
          // This mode reuses the circle drawables.
          switch (msg.what) {
          case -1:
            iv.setImageResource(R.drawable.ic_ptt_action_c_3_d);
            break;
          case 1:
            iv.setImageResource(R.drawable.ic_ptt_action_c_1_d);
            break;
          case 2:
            iv.setImageResource(R.drawable.ic_ptt_action_c_2_d);
            break;
          case 3:
            iv.setImageResource(R.drawable.ic_ptt_action_c_3_d);
            break;
          }
        }
      }

    };
  }

  public void setPrefix_iv(int id) {
    prefix_iv.setImageResource(id);
  }

  public void setPrefix_iv(Drawable drawable) {
    prefix_iv.setImageDrawable(drawable);
  }

  /**
   * 设置文字，从第二个字符起显示为蓝色
   */
  public void setText(CharSequence text) {
    SpannableString spannableString = new SpannableString(text);
    // The span runs from index 1 to the end. A one-character text gets an empty span. Empty text
    // gets no span.
    if (text.length() > 0) {
      spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue)), 1, text.length(),
          SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    tv.setText(spannableString);
  }

  public void setImageSrc(int resId) {
    iv.setImageResource(resId);
  }

  public void stop() {
    // Only sets flags; within at most 500 ms the thread sends frame 3 or finishes its pass, then
    // sends -1 and ends.
    isStop = true;
    config = false;
  }

  public void stopLoading() {
    if (wait_pb != null) {
      wait_pb.setVisibility(View.GONE);
    }
  }

  /**
   * Reports the loop flag, which stop clears at once, even before the thread has ended.
   */
  public boolean isPlaying() {
    return config;
  }

}
