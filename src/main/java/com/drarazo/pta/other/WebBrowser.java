package com.drarazo.pta.other;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class WebBrowser extends PtaActivity implements WebBrowserMaster {

  private WebLogic    webLogic;
  private BuActionBar actionBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The keyboard stays hidden on entry, and the window resizes if the keyboard later appears.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    initActionBar(savedInstanceState, R.layout.bu_web_browser);
    webLogic = new WebLogic(this);
    if (getIntent() != null && getIntent().getExtras() != null) {
      webLogic.initUI(getIntent().getExtras());
      actionBar.setTitle(getIntent().getExtras().getString("title"));
    }
  }

  @Override
  public void initActionBar(BuActionBar actionBar) {
    super.initActionBar(actionBar);
    this.actionBar = actionBar;
  }

}
