/*
 * Hosts the prize list screen: the layout and action-bar title are set here, and all list
 * behaviour is handed to GiftListLogic.
 */
package com.drarazo.fm.gift;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class GiftList extends PtaActivity implements GiftListMaster {
  
  private GiftListLogic giftListLogic;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    initActionBar(savedInstanceState, R.layout.fm_gift_list);
    // Created after the layout is set, since initUI finds the list view in it.
    giftListLogic = new GiftListLogic(this);
    giftListLogic.initUI();
  }
  
  @Override
  public void initActionBar(BuActionBar actionBar) {
    super.initActionBar(actionBar);
    actionBar.setTitle(R.string.fm_gift_list);
  }

}
