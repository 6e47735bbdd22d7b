/*
 * Runs the shake screen for prizes. onCreate binds the location service and builds ShakeLogic,
 * whose start and stop follow onResume and onPause, and onDestroy unbinds the service. The action
 * bar carries a gift-list button whose new-item badge comes from the optional "hasNew" boolean
 * extra.
 */
package com.drarazo.fm.gift;

import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.SimpleLocationMaster;
import com.drarazo.pta.widget.ActionBarTextItem;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.misc.StartHelper;

public class Shake extends PtaActivity implements ShakeMaster, SimpleLocationMaster {

  private ShakeLogic shakeLogic;
  private SimpleLocationLogic simpleLocationLogic;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    initActionBar(savedInstanceState, R.layout.fm_shake);
    simpleLocationLogic = new SimpleLocationLogic(this);
    simpleLocationLogic.bindStatecraftService();
    shakeLogic = new ShakeLogic(this);
    shakeLogic.initUI();
  }

  @Override
  public void initActionBar(BuActionBar actionBar) {
    super.initActionBar(actionBar);
    actionBar.setTitle(R.string.fm_gift);
    boolean hasNew = false;
    // A missing intent, missing extras or missing key leaves the badge off.
    if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("hasNew")){
      hasNew = getIntent().getExtras().getBoolean("hasNew"); 
    } 
    actionBar.addAction(new GiftListAction(hasNew));
  }

  class GiftListAction extends BuActionBar.AbstractAction {
    
    private boolean hasNew = false;

    public GiftListAction(boolean hasNew) {
      super(Shake.this.getString(R.string.fm_gift_list));
      this.hasNew = hasNew;
    }

    @Override
    public boolean hasNew() { 
      return hasNew;
    }

    @Override
    public void performAction(View view) {
      // After the list opens, the badge is cleared on the tapped view, which is cast to
      // ActionBarTextItem.
      StartHelper.startActivity(Shake.this, GiftList.class);
      ((ActionBarTextItem) view).hasNew(false);
    }
  };
  
  @Override
  protected void onResume() {
    super.onResume();
    // ShakeLogic is started here and stopped in onPause, so it runs only while the screen is in
    // the foreground.
    shakeLogic.start();
  }

  @Override
  protected void onPause() {
    super.onPause();
    shakeLogic.stop();
  }
  
  @Override
  protected void onDestroy(){
    super.onDestroy();
    try {
      simpleLocationLogic.unBindGspService();
    } catch (Exception e) {
    }
  }
}
