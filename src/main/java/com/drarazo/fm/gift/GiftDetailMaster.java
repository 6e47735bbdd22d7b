/*
 * Fills the prize detail screen. GiftDetailLogic takes a prize record in initUI and binds the six
 * views of GiftDetailViewHolder from the activity layout. initValue then writes the record's name,
 * thumbnail, time, code, source and description into those views. initUI must run after the
 * activity has set its content view, because every view lookup goes through the activity.
 */
package com.drarazo.fm.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecord;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.Timer;

public interface GiftDetailMaster {
  
  public class GiftDetailLogic extends UILogic<PtaActivity, GiftDetailViewHolder> implements PtaUI {
    
    private FM1041PrizeRecord fm1041PrizeRecord ;
    private GetSetImageHolder getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC);

    public GiftDetailLogic(PtaActivity t) {
      super(t, new GiftDetailViewHolder());
      // The image holder is configured once, here, before initValue asks it to display the
      // thumbnail.
      getSetImageHolder.setToSmall(true);
    }

    @Override
    public void onClick(View v) {
      
    }

    @Override
    public void initUI(Object... params) {
      // A fresh record is kept as the fallback when params is empty or its first item cannot be
      // cast to FM1041PrizeRecord.
      fm1041PrizeRecord = new FM1041PrizeRecord();
      try{
        fm1041PrizeRecord = (FM1041PrizeRecord)params[0];
      }catch(Exception e){} 
      mViewHolder.fm_gift_name = (TextView) mActivity.findViewById(R.id.fm_gift_name);
      mViewHolder.fm_gift_from = (TextView) mActivity.findViewById(R.id.fm_gift_from);
      mViewHolder.fm_gift_time = (TextView) mActivity.findViewById(R.id.fm_gift_time);
      mViewHolder.fm_gift_code = (TextView) mActivity.findViewById(R.id.fm_gift_code);
      mViewHolder.fm_gift_icon = (ImageView) mActivity.findViewById(R.id.fm_gift_icon);
      mViewHolder.fm_gift_desc = (TextView) mActivity.findViewById(R.id.fm_gift_desc);
      initValue();
    }
    
    private void initValue(){
      mViewHolder.fm_gift_name.setText(fm1041PrizeRecord.getPrize().getName());
      getSetImageHolder.displayImage(fm1041PrizeRecord.getPrize().getThumb(), mViewHolder.fm_gift_icon);
      // The record's time value is formatted with the date pattern from Timer before it is shown.
      mViewHolder.fm_gift_time.setText(Timer.getSDFyy__MM__dd_HHmm().format(fm1041PrizeRecord.getT()));
      // Code and source are passed as format arguments to string resources rather than shown bare.
      mViewHolder.fm_gift_code.setText(mActivity.getString(R.string.fm_gift_code, fm1041PrizeRecord.getCode()));
      mViewHolder.fm_gift_from.setText(mActivity.getString(R.string.fm_gift_from, fm1041PrizeRecord.getSource()));
      mViewHolder.fm_gift_desc.setText(fm1041PrizeRecord.getDesc());
    }
  } 
  
  public class GiftDetailViewHolder {
    TextView fm_gift_name;
    TextView fm_gift_from;
    TextView fm_gift_time;
    TextView fm_gift_code;
    ImageView fm_gift_icon;
    TextView fm_gift_desc; 
  }
}
