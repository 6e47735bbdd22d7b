/*
 * Drives a paged prize list. GiftListLogic first fills PrizeRecordAdapter from records in the
 * local database, then syncs with the server in two directions. A PUSH sync, started by
 * pull-to-refresh or on first open, fetches records around the first item and puts them on top. A
 * PULL sync, started at the list end or by tapping the footer bar, fetches records around the last
 * item and adds them below. Each merged result replaces the adapter contents and is saved to the
 * database a second later through a Handler, and tapping a row opens GiftDetail.
 */
package com.drarazo.fm.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm.Params;
import com.drarazo.fm.db.FM1041PrizeRecordHolder;
import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecord;
import com.drarazo.fm1041.protocol.Gift.FM1041PrizeRecordSyncHandler;
import com.drarazo.fm1041.protocol.Gift.IFM1041PrizeRecordSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

interface GiftListMaster {
  
  class GiftListLogic extends UILogic<PtaActivity, NewsViewHolder> implements PtaUI, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    final String TAG = GiftListLogic.class.getName(); 
    /**
     * Message code for the delayed database save; the handler ignores any other code.
     */
    private final int SAVE_TO_DB = 27;
    Handler handler = null;  
    PrizeRecordAdapter prizeRecordAdapter ;
    /**
     * True while a PULL sync is in flight. It is set by pullLoading and cleared by either PULL
     * callback, so repeated scroll events cannot start overlapping requests.
     */
    private boolean pulling = false;
    
    public GiftListLogic(PtaActivity t) {
      super(t, new NewsViewHolder());
      // Handler(Callback) binds to the looper of the thread running this constructor, so saveAll
      // runs on that thread after the delay set in doRefresh.
      handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
          switch (msg.what) {
          case SAVE_TO_DB: 
            @SuppressWarnings("unchecked")  
            List<FM1041PrizeRecord> _pr = (List<FM1041PrizeRecord>) msg.obj; 
            FM1041PrizeRecordHolder.saveAll(_pr);
            break;
          default:
            break;
          }
          return false;
        }
      });
    }

    @Override
    public void onClick(View v) { 
    }

    @Override
    public void initUI(Object... params) {
      mViewHolder.loadingBar = new BuLoadingBar(mActivity);
      mViewHolder.news_list_view = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
      
      // Cached records for the current cuid are shown at once, before any network result arrives.
      prizeRecordAdapter = new PrizeRecordAdapter(mActivity, FM1041PrizeRecordHolder.queryAll(mActivity.cuid));
      mViewHolder.news_list_view.setAdapter(prizeRecordAdapter);
      mViewHolder.news_list_view.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
          doRefresh(Params.Refresh.PUSH, false);
        }
      });
      mViewHolder.news_list_view.setOnItemClickListener(this);
      mViewHolder.news_list_view.setOnScrollListener(this);
      mViewHolder.loadingBar.setNextLoading(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pullLoading();
        }
      });
      // With cached rows, the list's autoRefresh is used. With none, a PUSH sync starts at once
      // and shows the activity's loading indicator, since the screen would otherwise be empty.
      if (prizeRecordAdapter.getCount() > 0) {
        mViewHolder.news_list_view.autoRefresh();
      } else {
        doRefresh(Params.Refresh.PUSH, true);
      } 
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(mActivity , GiftDetail.class);
      Bundle bundle = new Bundle();
      // The list position is shifted down by one before indexing the adapter, so tapping list
      // position 3 opens record 2.
      bundle.putSerializable("fm1041PrizeRecord", prizeRecordAdapter.getItem(position - 1));
      intent.putExtras(bundle);
      StartHelper.startActivity(mActivity, intent);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollState == SCROLL_STATE_IDLE) {
        // Fires only when scrolling stops with the final row visible; for example, if
        // view.getCount() is 12, getLastVisiblePosition must be 11.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
          // The loading bar is added as a footer the first time the end is reached, and never
          // twice.
          if (mViewHolder.news_list_view.getFooterViewsCount() == 0) {
            mViewHolder.news_list_view.addFooterView(mViewHolder.loadingBar);
          }
          // While the bar reports an error, reaching the end does not retry; instead, a tap on the
          // bar, wired through setNextLoading in initUI, calls pullLoading.
          if (!mViewHolder.loadingBar.isError()) {
            pullLoading();
          }
        }
      }
    }

    /**
     * 加载更多
     */
    final void pullLoading() {
      if (pulling) {
        return;
      }
      pulling = true;
      mViewHolder.loadingBar.loading();
      doRefresh(Params.Refresh.PULL, false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      
    }
    
    /**
     * 刷新数据
     */
    final void doRefresh(final Params.Refresh orient, boolean showLoading) {
      // The stored latest time is only a fallback for an empty adapter. Otherwise PUSH sends the
      // first item's time and PULL the last item's, which relies on newest-first order: with
      // records timed 300, 200 and 100, PUSH sends 300 and PULL sends 100.
      long time = FM1041PrizeRecordHolder.getLasteTime(mActivity.cuid) ;
      if (orient.index == Params.Refresh.PUSH.index) {
        time = prizeRecordAdapter.getCount() > 0 ? prizeRecordAdapter.getItem(0).getT() : time;
      } else {
        time = prizeRecordAdapter.getCount() > 0 ? prizeRecordAdapter.getItem(prizeRecordAdapter.getCount()  - 1).getT() : time;
      }
      if (showLoading) {
        mActivity.showLoading();
      }
      FM1041PrizeRecordSyncHandler handler = new FM1041PrizeRecordSyncHandler(new IFM1041PrizeRecordSyncView() {

        @Override
        public void syncPrizeRecordSuccess(List<FM1041PrizeRecord> fm1041prizs) { 
          PtaDebug.d(TAG, "获取成功::" + fm1041prizs);   
          // A new list is built because adapter.refresh clears the list that getFmGifts returns;
          // passing that same list would empty it before it is copied back.
          List<FM1041PrizeRecord> rsts = new ArrayList<FM1041PrizeRecord>();
          if (orient.index == Params.Refresh.PUSH.index) {
            // PUSH results go before the existing rows and PULL results after them, which keeps
            // the newest-first order.
            rsts.addAll(fm1041prizs);  
            rsts.addAll(prizeRecordAdapter.getFmGifts());  
            mViewHolder.news_list_view.onRefreshComplete();
          } else if (orient.index == Params.Refresh.PULL.index) {
            rsts.addAll(prizeRecordAdapter.getFmGifts());  
            rsts.addAll(fm1041prizs);  
            pulling = false;
            mViewHolder.loadingBar.success();
          } 
          prizeRecordAdapter.refresh(rsts); 
          Message msg = new Message();
          msg.what = SAVE_TO_DB;
          msg.obj = rsts;
          // The merged list is saved after 1000 ms on the handler from the constructor; saveAll
          // receives the whole list, not only the new records.
          GiftListLogic.this.handler.sendMessageDelayed(msg, 1000);
          mActivity.dismissLoading();
        }

        @Override
        public void syncPrizeRecordFailed(int errorcode) {
          PtaDebug.e(TAG, "获取失败::" + errorcode);
          if (orient.index == Params.Refresh.PUSH.index) {
            mViewHolder.news_list_view.onRefreshComplete();
          } else if (orient.index == Params.Refresh.PULL.index) {
            pulling = false;
            mViewHolder.loadingBar.error();
          }
          mActivity.dismissLoading();
        }
      }, mActivity.getMainLooper());
      // Requests pages of 10 records, and the callbacks are delivered on the activity's main
      // looper, so they may update views directly.
      handler.syncGiftInfomation(mActivity.cuid, time, orient.index, 10);
    }

  }
  
  class NewsViewHolder {
    BuRefreshListView news_list_view;
    BuLoadingBar loadingBar;
  }
  
  class PrizeRecordAdapter extends BaseAdapter implements IAdapter{
    
    private List<FM1041PrizeRecord> fmGifts = new ArrayList<FM1041PrizeRecord>();
    private Context context;
    private ListViewHolder listViewHolder;
    private LayoutInflater layoutInflater;
    private GetSetImageHolder getSetImageHolder ;
    
    public PrizeRecordAdapter(Context context, List<FM1041PrizeRecord> fmGifts) {
      this.context = new WeakReference<Context>(context).get(); 
      this.fmGifts = fmGifts;
      layoutInflater = LayoutInflater.from(this.context);
      getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true , 3);
      getSetImageHolder.toRoundCorner(10);
      getSetImageHolder.setToImageViewSrc(false);
    }

    @Override
    public int getCount() { 
      return fmGifts.size();
    }

    @Override
    public FM1041PrizeRecord getItem(int position) { 
      return fmGifts.get(position);
    }

    @Override
    public long getItemId(int position) { 
      return position;
    }
    
    public List<FM1041PrizeRecord> getFmGifts() {
      return fmGifts;
    }
    
    /**
     * Clears and then copies, so fList must not be the list returned by getFmGifts.
     */
    public void refresh(List<FM1041PrizeRecord> fList){
      fmGifts.clear();
      fmGifts.addAll(fList);
      notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      FM1041PrizeRecord fm1041News = fmGifts.get(position); 
      // Rows are recycled: a view is inflated only when convertView is null, and its holder is
      // kept in the view's tag. A reused view gets its holder back from that tag.
      if (convertView == null) {
        listViewHolder = new ListViewHolder();
        convertView = layoutInflater.inflate(R.layout.fm_gift_list_item, null);
        listViewHolder.fm_gift_icon = (ImageView) convertView.findViewById(R.id.fm_gift_icon);
        listViewHolder.fm_gift_name = (TextView) convertView.findViewById(R.id.fm_gift_name);
        listViewHolder.fm_gift_from = (TextView) convertView.findViewById(R.id.fm_gift_from);
        convertView.setTag(listViewHolder);
      } else {
        listViewHolder = (ListViewHolder) convertView.getTag();
      }
      listViewHolder.fm_gift_name.setText(fm1041News.getPrize().getName()); 
      listViewHolder.fm_gift_from.setText(fm1041News.getSource());
      getSetImageHolder.displayImage(fm1041News.getPrize().getThumb(), listViewHolder.fm_gift_icon);
      return convertView;
    }
  }
  
  interface IAdapter { 
    public class ListViewHolder { 
      ImageView fm_gift_icon;
      TextView fm_gift_name;
      TextView fm_gift_from; 
    } 
  }
}
