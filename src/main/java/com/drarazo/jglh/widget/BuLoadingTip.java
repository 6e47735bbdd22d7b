/*
 * A status strip that shows an icon and text for loading, success or error, and hides itself about
 * one second after success or error. Each state method sets the icon and text and then notifies
 * the current listener. The listener installed by the constructor posts a delayed message to a
 * main-looper handler whose callback calls dismiss. Replacing it through setBuLoadingTipListener
 * drops that auto-hide unless the new listener provides one. Hiding uses INVISIBLE, so the strip
 * keeps its layout space.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuLoadingTip extends LinearLayout {

  /**
   * Hooks called after each state change; all default to no-ops.
   */
  public static abstract class BuLoadingTipListener {
    
    public void loading() {};
    public void success() {};
    public void error() {};

  }

  private BuLoadingTipListener buLoadingTipListener;

  private ImageView img_pro;
  private TextView txt_tip;

  private Handler handler;

  public BuLoadingTip(Context context) {
    this(context, null);
  }

  public BuLoadingTip(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Bound to the main looper, so the delayed dismiss touches the view on the UI thread; the
    // callback ignores the message contents and always hides.
    handler = new Handler(context.getMainLooper(), new Handler.Callback() {

      @Override
      public boolean handleMessage(Message msg) {
        dismiss();
        return false;
      }
    });

    LayoutInflater.from(context).inflate(R.layout.bu_loading_tip, this);
    img_pro = (ImageView) findViewById(R.id.img_pro);
    txt_tip = (TextView) findViewById(R.id.txt_tip);
    // Both children start hidden until a state method is called.
    img_pro.setVisibility(View.INVISIBLE);
    txt_tip.setVisibility(View.INVISIBLE);

    setBuLoadingTipListener(new BuLoadingTipListener() {

      @Override
      public void success() {
        // Schedules the hide 1000 ms later. Earlier pending messages are not removed, so two calls
        // within a second each fire a dismiss.
        handler.sendEmptyMessageDelayed(-1, 1000);
      }

      @Override
      public void error() {
        handler.sendEmptyMessageDelayed(-1, 1000);
      }

    });
  }

  /**
   * Same as loding(String) but uses the built-in loading prompt as the text.
   */
  public void loding() {
    this.setVisibility(View.VISIBLE);
    img_pro.setVisibility(View.VISIBLE);
    txt_tip.setVisibility(View.VISIBLE);
    txt_tip.setText(R.string.prompt_loading);
    if(buLoadingTipListener!=null)buLoadingTipListener.loading();
  }

  public void loding(String tip) {
    this.setVisibility(View.VISIBLE);
    img_pro.setVisibility(View.VISIBLE);
    txt_tip.setVisibility(View.VISIBLE);
    txt_tip.setText(tip);
    if(buLoadingTipListener!=null)buLoadingTipListener.loading();
  }

  /**
   * The listener is notified before the strip is made visible; with the default listener this
   * schedules the one-second hide.
   */
  public void success(String text) {
    img_pro.setVisibility(View.VISIBLE);
    img_pro.setImageResource(R.drawable.toast_icon_success);
    txt_tip.setVisibility(View.VISIBLE);
    txt_tip.setText(text);
    if(buLoadingTipListener!=null)buLoadingTipListener.success();
    this.setVisibility(View.VISIBLE);
  }

  public void error(String text) {
    img_pro.setVisibility(View.VISIBLE);
    img_pro.setImageResource(R.drawable.toast_icon_error);
    txt_tip.setVisibility(View.VISIBLE);
    txt_tip.setText(text);
    if(buLoadingTipListener!=null)buLoadingTipListener.error();
    this.setVisibility(View.VISIBLE);
  }

  /**
   * INVISIBLE keeps the layout space, and isShowing then returns false.
   */
  public void dismiss() {
    this.setVisibility(View.INVISIBLE);
  }

  public boolean isShowing() {
    return getVisibility() == View.VISIBLE;
  }

  public void setBuLoadingTipListener(BuLoadingTipListener buLoadingTipListener) {
    this.buLoadingTipListener = buLoadingTipListener;
  }

}
