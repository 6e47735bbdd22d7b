/*
 * A network-error panel with a message, icon and button that forwards clicks on the panel or on
 * its button to one listener. init inflates the layout and sets the default message.
 * setBuNetWorkListen stores the listener and replaces the button and message text with the
 * listener's strings when they are not empty. setTip and setButton set text directly, and a later
 * setBuNetWorkListen call can overwrite that text.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.pta.R;

public class BuNetWorkTipView extends RelativeLayout implements android.view.View.OnClickListener {

  TextView tip;
  ImageView icon;
  Button button;

  private BuNetWorkListen buNetWorkListen = null;

  public BuNetWorkTipView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public BuNetWorkTipView(Context context, AttributeSet attrs) {
    // Passes -1 as defStyle to the three-argument constructor, which runs init.
    this(context, attrs, -1);
  }

  public BuNetWorkTipView(Context context) {
    this(context, null);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.bu_net_work_error, this);
    tip = (TextView) findViewById(R.id.tip);
    icon = (ImageView) findViewById(R.id.icon);
    button = (Button) findViewById(R.id.button);
    tip.setText(R.string.net_work_message);
    // The whole panel and the button both route to onClick, so a click on either one triggers the
    // listener once.
    setOnClickListener(this);
    button.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (buNetWorkListen != null)
      buNetWorkListen.onClick();
  }

  public void setBuNetWorkListen(BuNetWorkListen buNetWorkListen) {
    // A null argument is ignored and keeps the previous listener, so it cannot be used to clear
    // one.
    if (buNetWorkListen != null) {
      this.buNetWorkListen = buNetWorkListen;
      if (!StringUtils.isEmpety(buNetWorkListen.getBtn()))
        button.setText(buNetWorkListen.getBtn());
      if (!StringUtils.isEmpety(buNetWorkListen.getTip()))
        tip.setText(buNetWorkListen.getTip());
    }
  }

  public void setTip(String tip) {
    this.tip.setText(tip);
  }

  public void setButton(String button) {
    this.button.setText(button);
  }

  /**
   * getBtn and getTip are read once, when the listener is set; returning an empty string keeps the
   * current text.
   */
  public interface BuNetWorkListen {
    void onClick();

    String getBtn();

    String getTip();
  }

}
