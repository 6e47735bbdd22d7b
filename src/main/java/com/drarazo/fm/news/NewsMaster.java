/*
 * Shows a refreshable news list backed by a local store and a remote sync. NewsLogic binds the
 * list view and seeds NewsAdapter with everything FM1041NewsHolder.queryAll returns. It then calls
 * doRefresh for newer items (PUSH, from pull-to-refresh) or older items (PULL, from reaching the
 * list end or tapping the loading bar footer). Each successful sync rebuilds the adapter's list
 * with the batch placed before or after the current items, and posts the merged list to a handler
 * that writes it back to the store a second later. Tapping an item opens NewsDetail for a result
 * that updates that item's comment count; initUI must run first, since it creates the views and
 * adapter the other methods use.
 */
package com.drarazo.fm.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.fm.Params.Refresh;
import com.drarazo.fm.db.FM1041NewsHolder;
import com.drarazo.fm1041.protocol.news.FM1041News;
import com.drarazo.fm1041.protocol.news.FM1041NewsSyncHandler;
import com.drarazo.fm1041.protocol.news.IFM1041NewsSyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache.CacheDir;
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

interface NewsMaster {

	/**
	 * Views owned by NewsLogic: the refreshable list, and the loading bar that is added as the
	 * list's footer the first time the user scrolls to the end.
	 */
	class NewsViewHolder {
		BuRefreshListView news_list_view;
		BuLoadingBar loadingBar;
	}

	/**
	 * Row types for NewsAdapter; ITEM_TYPE_VIEW_COUNT matches the 2 returned by getViewTypeCount,
	 * and the holders below are stored as view tags so recycled rows skip the findViewById
	 * lookups.
	 */
	interface IAdapter {
		int ITEM_TYPE_LIST = 0;
		int ITEM_TYPE_PAGE = 1;
		int ITEM_TYPE_VIEW_COUNT = 2;
		
		
		
		class ListViewHolder {
			ImageView fm_news_icon;
			TextView fm_news_title;
			TextView fm_commont_count_tv;
			TextView t_tv;
		}

		class PageViewHolder {
			ViewPager viewPager;
		}

	}

	class NewsLogic extends
			UILogic<PtaActivity, NewsMaster.NewsViewHolder> implements 
			PtaUI,OnItemClickListener,OnScrollListener {

		final String TAG = NewsLogic.class.getName();

		public NewsLogic(PtaActivity t) {
			super(t, new NewsMaster.NewsViewHolder());
		}

		@Override
		public void onClick(View v) {
			
		}

		
		

		@Override
		public void initUI(Object... params) {
			
			// The loading bar is created here but is only attached to the list later, in
			// onScrollStateChanged.
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.news_list_view = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
			// The adapter keeps this list object itself, so later refreshes clear and refill it in
			// place.
			newsAdapter = new NewsAdapter(mActivity,FM1041NewsHolder.queryAll());
			mViewHolder.news_list_view.setAdapter(newsAdapter);
			
			mViewHolder.news_list_view.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
			    
				@Override
				public void onRefresh() {
					  doRefresh(Refresh.PUSH,false);
				}
			});

			mViewHolder.news_list_view.setOnItemClickListener(this);
			mViewHolder.news_list_view.setOnScrollListener(this);
			
			mViewHolder.loadingBar.setNextLoading(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pullLoading();
				}
			});
			
			// With cached items the list runs its own refresh; with an empty cache the sync starts
			// directly and the activity's loading indicator is shown, since nothing is on screen
			// yet.
			if(newsAdapter.getCount() > 0){
				mViewHolder.news_list_view.autoRefresh();
			}else{
				doRefresh(Refresh.PUSH,true);
			}
			
		   
		    
		}
		
		

		
		/**
		 * Request code for NewsDetail; onActivityResult only acts on results that carry it.
		 */
		private final int REQ_NEWS_COMMENT = 7114;
		/**
		 * True while a PULL request is in flight; set by pullLoading and cleared in both sync
		 * callbacks, so at most one load-more runs at a time.
		 */
		private boolean pulling = false;
		NewsAdapter newsAdapter;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 // The code treats list positions as one ahead of adapter indexes, so a tap at
			 // position 3 opens adapter item 2 and sends position 2 to NewsDetail, which is the
			 // index onActivityResult later reads back.
			 FM1041News nws =  newsAdapter.getItem(position-1);
			 Intent intent = new Intent(mActivity,NewsDetail.class);
			 Bundle bundle = new Bundle();
			 bundle.putSerializable("fm1041News", nws);
			 bundle.putInt("position", position-1);
			 intent.putExtras(bundle);
			 StartHelper.start4ResultActivity(mActivity, intent, REQ_NEWS_COMMENT);
			 
		}
		
		
		   
		   /**
		    * Not an override, so it only runs when the host forwards the NewsDetail result; with
		    * RESULT_OK the returned position selects the item (default 0), its comment count is
		    * replaced (default 1), and the list redraws.
		    */
		   public void onActivityResult(int requestCode, int resultCode, Intent data) {
			   if(requestCode == REQ_NEWS_COMMENT && resultCode == Activity.RESULT_OK){
				   Bundle extras = data.getExtras();
				   int comment_count = extras.getInt("comment_count",1);
				   int position = extras.getInt("position",0);
				   
				   newsAdapter.getItem(position).setCommentCount(comment_count);
				   newsAdapter.notifyDataSetChanged();
			   }
		   }


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row visible and the list is
				// non-empty; the footer is added once, and while the bar is in its error state the
				// automatic load is skipped, leaving retries to the bar's tap handler.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& newsAdapter.getCount() > 0
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if(mViewHolder.news_list_view.getFooterViewsCount() == 0){
						mViewHolder.news_list_view.addFooterView(mViewHolder.loadingBar);
					}
					if(!mViewHolder.loadingBar.isError()) {
						pullLoading();	
					}
				}
		}

		/**
		 * Shared entry for loading older items from both the scroll trigger and the footer tap;
		 * the pulling flag drops repeated calls until the current request ends.
		 */
		final void pullLoading() {
			if (pulling) {
				return;
			}
			pulling = true;
			mViewHolder.loadingBar.loading();
			doRefresh(Refresh.PULL,false);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
		
		/**
		 * Fetches up to 10 items relative to a timestamp: PUSH uses the newest time recorded by
		 * FM1041NewsHolder, PULL uses getT of the last adapter item, so PULL needs at least one
		 * loaded item. The sync handler is given the activity's main looper.
		 */
		final void doRefresh(final Refresh orient,boolean showLoading) {
			
			long time;
			
			if(orient.index == Refresh.PUSH.index ){
				time =  FM1041NewsHolder.getLasteTime();
			}else { //上拉，返回最靠近底部的item
				time = newsAdapter.getItem(newsAdapter.getCount()-1).getT();
			} 
			
			if(showLoading){
				mActivity.showLoading();
			}
			new FM1041NewsSyncHandler(new IFM1041NewsSyncView() {
				
				@Override
				public void syncFM1041NewsSuccess(List<FM1041News> news) {
					PtaDebug.d(TAG, "获取成功::"+news);
					// olderNews is the adapter's own list, and refreshNews clears that list before
					// copying from its argument, so both parts are first copied into a separate
					// newsList; PUSH puts the fresh batch first, PULL appends it after the current
					// items.
					List<FM1041News> olderNews = newsAdapter.getOlderNews();
					List<FM1041News> newsList = new ArrayList<FM1041News>();
					if(orient.index == Refresh.PUSH.index){
						newsList.addAll(news);
						newsList.addAll(olderNews);
						mViewHolder.news_list_view.onRefreshComplete();
					}else if(orient.index == Refresh.PULL.index){
						newsList.addAll(olderNews);
						newsList.addAll(news);
						pulling = false;
						mViewHolder.loadingBar.success();
					}
					newsAdapter.refreshNews(newsList);
					// The merged list is written to the store one second later through the
					// handler, not during this callback.
					Message msg = new Message();
					msg.what = SAVE_TO_DB;
					msg.obj = newsList;
					handler.sendMessageDelayed(msg, 1000);
					((PtaActivity) mActivity).dismissLoading();
				}
				@Override
				public void syncFM1041NewsFailed(int errorcode) {
					PtaDebug.e(TAG, "获取失败::"+errorcode);
					// Failure only ends the indicator for the direction that started; for PULL the
					// bar switches to its error state, which stops further automatic loads in
					// onScrollStateChanged.
					if(orient.index == Refresh.PUSH.index){
						mViewHolder.news_list_view.onRefreshComplete();
					}else if(orient.index == Refresh.PULL.index){
						pulling = false;
						mViewHolder.loadingBar.error();
					}
					((PtaActivity) mActivity).dismissLoading();
				}
			},mActivity.getMainLooper()).syncFM1041News(time, orient.index, 10);
				
		}

		
		private final int SAVE_TO_DB = 0x1B;
		Handler handler = null;
		
		{
			// Built in an instance initializer with no explicit looper, so the handler is bound to
			// the thread that constructs NewsLogic; returning false lets the Handler's own
			// handleMessage run as well.
			handler = (new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case SAVE_TO_DB:
						FM1041NewsHolder.saveAll((List<FM1041News>)msg.obj);
						break;
					default:
						break;
					}
					return false;
				}
				
			}));
		}
	

	}
	


	/**
	 * Adapter over a list of FM1041News with two row types: normal rows showing title, comment
	 * count and image, and a pager row chosen by a sentinel news id.
	 */
	class NewsAdapter extends BaseAdapter implements IAdapter {

		private List<FM1041News> fm1041NewsList = new  ArrayList<FM1041News>();
        private Context context ;
        private LayoutInflater layoutInflater ;
        
        
        private GetSetImageHolder getSetImageHolder;
		/**
		 * 复用的viewHoder
		 */
        private ListViewHolder listViewHolder;
      
        private PageViewHolder pageViewHolder;
        
		public NewsAdapter(Context context,List<FM1041News> fm1041News) {
			this.context = new WeakReference<Context>(context).get();
			// The given list is kept, not copied; refreshNews later clears and refills this same
			// object.
			this.fm1041NewsList =  fm1041News;
			this.layoutInflater = LayoutInflater.from(this.context);
			
			getSetImageHolder = new GetSetImageHolder(CacheDir.DIR_PIC, true, 3);
			getSetImageHolder.setToSmall(true);

		}
		
		
		@Override
		public int getItemViewType(int position) {
			int view = NewsMaster.IAdapter.ITEM_TYPE_LIST;  
			String newsId = fm1041NewsList.get(position).getNewsId();
			// this news id marks the pager item
			if("-1-1-1-1".equals(newsId)){
				view = NewsMaster.IAdapter.ITEM_TYPE_PAGE;
			}
			return view;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
        
        
		@Override
		public int getCount() {
			return fm1041NewsList.size();
		}

		@Override
		public FM1041News getItem(int position) {
			return fm1041NewsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		
		public List<FM1041News> getOlderNews(){
			return fm1041NewsList;
		}
		
		/**
		 * Replaces the content in place; the argument must be a different list object, because the
		 * clear runs before the copy.
		 */
		public void refreshNews(List<FM1041News> fList){
			fm1041NewsList.clear();
			fm1041NewsList.addAll(fList);
			notifyDataSetChanged();
		}
        
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; otherwise the holder is read
			// back from the view's tag. The holder fields are reused across calls and only refer
			// to the row currently being bound.
			FM1041News fm1041News = fm1041NewsList.get(position);

			int itemViewType = getItemViewType(position);
			
			if(convertView == null){
				switch (itemViewType) {
				case NewsMaster.IAdapter.ITEM_TYPE_LIST:
					listViewHolder = new NewsMaster.IAdapter.ListViewHolder();
					convertView = layoutInflater.inflate(R.layout.fm_news_list_item, null);
					listViewHolder.fm_commont_count_tv = (TextView)convertView.findViewById(R.id.fm_commont_count_tv);
					listViewHolder.fm_news_icon = (ImageView)convertView.findViewById(R.id.fm_news_icon);
					listViewHolder.fm_news_title = (TextView)convertView.findViewById(R.id.fm_news_title);
					convertView.setTag(listViewHolder);  
					break;
				case NewsMaster.IAdapter.ITEM_TYPE_PAGE:
					pageViewHolder = new NewsMaster.IAdapter.PageViewHolder();
					convertView =  layoutInflater.inflate(R.layout.fm_news_list_item_page, null);
					pageViewHolder.viewPager = (ViewPager)convertView;
					convertView.setTag(pageViewHolder);  
					break;
				default:
					break;
				}
			}else{
				switch (itemViewType) {
				case NewsMaster.IAdapter.ITEM_TYPE_LIST:
					listViewHolder = (NewsMaster.IAdapter.ListViewHolder)convertView.getTag();
					break;
				case NewsMaster.IAdapter.ITEM_TYPE_PAGE:
					pageViewHolder = (NewsMaster.IAdapter.PageViewHolder)convertView.getTag();
					break;
				default:
					break;
				}
			}
			
			
			switch(itemViewType){
			     case NewsMaster.IAdapter.ITEM_TYPE_LIST:
			    	 
			    	 // A zero count shows an empty label rather than "0".
			    	 if(fm1041News.getCommentCount() == 0){
			    		 listViewHolder.fm_commont_count_tv.setText("");
			    	 }else{
			    		 listViewHolder.fm_commont_count_tv.setText(fm1041News.getCommentCount()+"");
			    	 }
			    	 listViewHolder.fm_news_title.setText(fm1041News.getTitle());
			    	 // The default picture is set first, so a recycled row shows it rather than
			    	 // the previous item's image until displayImage sets the new one.
			    	 listViewHolder.fm_news_icon.setImageResource(R.drawable.ic_default_pic);
			    	 getSetImageHolder.displayImage(fm1041News.getImage(), listViewHolder.fm_news_icon);
			    	 break;
			     // Pager rows are only inflated; nothing per item is bound to the ViewPager.
			     case NewsMaster.IAdapter.ITEM_TYPE_PAGE:
			    	 break;
			
			}
			return convertView;
			
		}

		
		
	}
	
	
	
	
}
