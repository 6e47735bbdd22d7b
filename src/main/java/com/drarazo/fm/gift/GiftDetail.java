/*
 * Shows one prize record: after the layout and action bar are set up, the record stored under the
 * "fm1041PrizeRecord" extra, which the prize list puts there, is passed to GiftDetailLogic for
 * display.
 */
package com.drarazo.fm.gift;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

/**摇一摇 奖品详情 */
public class GiftDetail extends PtaActivity implements GiftDetailMaster {
  
  private GiftDetailLogic detailLogic;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) { 
    initActionBar(savedInstanceState, R.layout.fm_gift_detail);
    // The layout is set first because initUI looks up its views on this activity.
    detailLogic = new GiftDetailLogic(this);
    if(this.getIntent() != null && this.getIntent().getExtras() != null){
      detailLogic.initUI(this.getIntent().getExtras().getSerializable("fm1041PrizeRecord"));
    } 
  }

  @Override
  public void initActionBar(BuActionBar actionBar) {
    super.initActionBar(actionBar);
    actionBar.setTitle(R.string.fm_gift_list);
  }

}
