/*
 * Checks whether there are prizes newer than the ones stored locally. hasNew reads the latest
 * stored time, asks the prize sync for up to 10 records after it and reports the answer once
 * through GiftHasNewListener. The listener is called on the activity's main looper.
 */
package com.drarazo.fm.gift;

import com.drarazo.fm.Params;
import com.drarazo.fm.db.FM1041PrizeRecordHolder;
import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecord;
import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecordSyncHandler;
import com.drarazo.fm1041.protocol.Gift.IFM1041PrizeRecordSyncView;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.UILogic;

import java.util.List;

public interface GiftHasNewMaster {

  interface GiftHasNewListener {
    void rstCallback(boolean hasNews);
  }

  class GiftHasNewLogic extends UILogic<PtaActivity, GiftHasNewViewHolder> {
    GiftHasNewListener giftHasNewListener;

    public GiftHasNewLogic(PtaActivity t, GiftHasNewListener giftHasNewListener) {
      super(t, new GiftHasNewViewHolder());
      this.giftHasNewListener = giftHasNewListener;
    }

    public void hasNew(String cuid) {
      long time = FM1041PrizeRecordHolder.getLasteTime(cuid);
      FM1041PrizeRecordSyncHandler handler = new FM1041PrizeRecordSyncHandler(new IFM1041PrizeRecordSyncView() {
        @Override
        public void syncPrizeRecordSuccess(List<FM1041PrizeRecord> fm1041prizs) {
          // Any returned record counts as new; an empty list and a failed sync both report false,
          // so the callback alone cannot tell a failure from no news.
          if(fm1041prizs.size() > 0){
            giftHasNewListener.rstCallback(true);
          }else{
            giftHasNewListener.rstCallback(false);
          } 
        }
        @Override
        public void syncPrizeRecordFailed(int errorcode) {
          giftHasNewListener.rstCallback(false);
        }
      }, mActivity.getMainLooper());
      handler.syncGiftInfomation(mActivity.cuid, time, Params.Refresh.PUSH.index, 10);
    }
  }

  class GiftHasNewViewHolder {

  }
}
