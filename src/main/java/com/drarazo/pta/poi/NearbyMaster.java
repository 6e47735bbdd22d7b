/*
 * Groups the pieces of the nearby-places screen. NearbyLogic reads a centre point from a Bundle,
 * wires up the list view and fetches pages of places through POISearchHandler. Each result goes
 * into NearbyListAdapter, which renders a name, address and cached image per row. Scrolling to the
 * bottom adds a loading footer and requests the next page. Tapping a row returns its location
 * through RouteMaster, and a long press opens a menu to favourite or unfavourite a place or pick
 * start and end points. Static fields keep the last list, page and scroll position, so a later
 * screen opened with synchHistory false can restore them without searching again.
 */
package com.drarazo.pta.poi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.POI.FavoritesAddHandler;
import com.drarazo.pta.Protocol.POI.IFavoritesAddView;
import com.drarazo.pta.Protocol.POI.IPOISearchView;
import com.drarazo.pta.Protocol.POI.POIInformation;
import com.drarazo.pta.Protocol.POI.POISearchHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.POIInformationHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.traffic.RouteMaster;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

interface NearbyMaster {
	/**
	 * 附近
	 *
	 */
	class NearbyViewHolder{
		BuRefreshListView favorities_listView;
		View common_error;
		BuLoadingBar loadingBar;
	}
	
	class NearbyListAdapter extends BaseAdapter {

		private PtaActivity mActivity; 
		private List<POIInformation> poiInformations = new ArrayList<POIInformation>();
		private LayoutInflater inflater = null;
		private PoiViewHolder poiViewHolder = null;
		private GetSetImageHolder  getSetImageHolder;
		public NearbyListAdapter(PtaActivity revokeActivity) {
			init(revokeActivity);
			// Row icons are loaded through the picture cache and shown in their small form.
			getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC,true,3);
			getSetImageHolder.setToSmall(true);
		}
 
		private void init(PtaActivity revokeActivity) {
			mActivity = (PtaActivity) new WeakReference<PtaActivity>(
					revokeActivity).get();
			inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return poiInformations.size();
		}

		@Override
		public POIInformation getItem(int position) {
			return poiInformations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Replaces the whole list rather than appending; paging callers build the combined list
		 * first, as refreshPOIInformations does.
		 */
		public void refresh(List<POIInformation>  results ){
		     poiInformations.clear();
		     poiInformations.addAll(results);
		     notifyDataSetChanged();
		}
		
		public List<POIInformation> getPoiInformations(){
			return poiInformations;
		}
	 	
		/**
		 * List.remove(Object) drops only the first entry equal to the argument and does nothing if
		 * there is none.
		 */
		public void delete(POIInformation information){
			 poiInformations.remove(information);
			 notifyDataSetChanged();
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			POIInformation poiInformation = poiInformations.get(position);
			// Inflates a row only when no recycled view is offered; the holder stored as the tag
			// lets recycled rows skip the findViewById lookups.
			if (convertView == null) {
				poiViewHolder = new PoiViewHolder();
				convertView = inflater.inflate(
						R.layout.pta_poi_favorities_list_item, null);
				 
				poiViewHolder.poi_icon = (ImageView) convertView.findViewById(R.id.poi_icon);
				poiViewHolder.poi_name = (TextView) convertView.findViewById(R.id.poi_name);
				poiViewHolder.poi_des = (TextView) convertView.findViewById(R.id.poi_des);
				 
				convertView.setTag(poiViewHolder);
			} else {
				poiViewHolder = (PoiViewHolder) convertView.getTag();
			} 
			poiViewHolder.poi_name.setText(poiInformation.getName());
			poiViewHolder.poi_des.setText(poiInformation.getAddress());
			// Also runs for recycled rows, so each row's icon is reset to the current item's
			// image.
			getSetImageHolder.displayImage(poiInformation.getImage(), poiViewHolder.poi_icon);
			return convertView;
		}

	}
	
	class PoiViewHolder{
		ImageView poi_icon;
		TextView poi_name ;
		TextView poi_des;
		 
	}
		
	class NearbyLogic extends UILogic<PtaActivity, NearbyViewHolder> implements PtaUI,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,AbsListView.OnScrollListener {

		final static String TAG = NearbyLogic.class.getName();
		/**
		 * These three fields are static, so they outlive each NearbyLogic;
		 * saveHistoryPoiInformations writes them and initUI reads them back when synchHistory is
		 * false.
		 */
		private static List<POIInformation> historyPoiInformations = new ArrayList<POIInformation>();
		private static int listViewSelectionIndex = 0;
		private static int historyCurrentPage = 0;
		private double x, y; 
		/**
		 * Next page to request. It starts at 0 and rises by one only after a successful search, so
		 * a failed page is requested again on retry.
		 */
		int currentPage = 0;
		/**
		 * True while a request is in flight, which keeps scrolling from firing a second request
		 * for the same page.
		 */
		private boolean pageLoading = false;
		int PAGE_SIZE =  PtaApplication.getPOIScopPageSize();
		  
		NearbyListAdapter poiNearbyAdapter = new NearbyListAdapter(mActivity);

		public NearbyLogic(PtaActivity t, NearbyViewHolder v) {
			super(t, v);
		}

		@Override
		public void onClick(View v) { 
		}
 
		private boolean synchHistory = true;
		/**
		 * 参数：<br>
		 * 中心点经度:point_x
		 * 中心点纬度:point_y
		 * 
		 */
		@Override
		public void initUI(Object... params) {
			// With anything other than exactly one argument, the empty Bundle stays, so the centre
			// is 0.0, 0.0 and synchHistory defaults to true.
			Bundle bundle = new Bundle();
			if (params != null && params.length == 1) {
				bundle = (Bundle)params[0];
			 }
		 
			x = bundle.getDouble("point_x");
			y = bundle.getDouble("point_y"); 
			synchHistory = bundle.getBoolean("synchHistory", true);
 
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.common_error = ((PtaActivity) mActivity).findViewById(R.id.common_error);
			mViewHolder.favorities_listView = (BuRefreshListView)mActivity.findViewById(R.id.common_listView);
			mViewHolder.favorities_listView.setAdapter(poiNearbyAdapter);
			mViewHolder.favorities_listView.setOnItemClickListener(this);
			mViewHolder.favorities_listView.setOnItemLongClickListener(this);
			mViewHolder.favorities_listView.setOnScrollListener(this);
			
			// The footer bar's retry click fetches the next page without the full-screen loading
			// indicator.
			mViewHolder.loadingBar.setNextLoading(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 searchPoiFromWeb(false);
				}
			});
			  
			// A new search starts from page 0. Otherwise the saved rows, page counter and selected
			// row are restored; currentPage is still 0 during refreshPOIInformations here, so the
			// saved rows replace the adapter contents instead of being appended.
			if(synchHistory){
				searchPoiFromWeb(true);
			}else{
				refreshPOIInformations(historyPoiInformations);
				currentPage = historyCurrentPage;
				mViewHolder.favorities_listView.setSelectionFromTop(listViewSelectionIndex, 0);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) { 
			// Subtracts one to turn the list position into an adapter index, so list position 1
			// reads adapter item 0; onItemClick does the same.
			POIInformation information = poiNearbyAdapter.getItem(position-1);
			selectList(position,information); 
			return false ;
		}
	      
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			POIInformation information = poiNearbyAdapter.getItem(position-1);
			// Returns the tapped place's location and address to the caller, then saves the list
			// so a later visit can restore it.
			RouteMaster.RouteLogic.setResult((PtaActivity) mActivity, information.getLoc(), information.getAddress());
			saveHistoryPoiInformations(position);
		}
		  
 
		/**
		 * The menu uses the add labels unless the place is already a favourite for this user, in
		 * which case it uses the delete labels. Item 0 then either saves the place locally and
		 * sends addPoi, or deletes it locally and drops the row.
		 */
		private void selectList(final int locaiton,final POIInformation information) {
			List<String> lists = Arrays.asList(mActivity.getResources()
					.getStringArray(R.array.poi_favorities_list_4_favorities));
			final POIInformation queryedInformation = POIInformationHolder.query(information.getPid(), 
					((PtaActivity) mActivity).cuid, POIInformationHolder.POI_DataFilter.FAVORITIES);
			if (queryedInformation != null) {
				lists = Arrays.asList(mActivity.getResources()
						.getStringArray(R.array.poi_favorities_list_4_delete));
			}
			SelectedAdapter adapter = new SelectedAdapter(mActivity, lists);
			BuListDialog buListDialog = new BuListDialog(mActivity, information.getName(), adapter);
			buListDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {
					@Override
					public void onItemOnclick(int position) {
						switch (position) {
						case 0:
							if (queryedInformation  == null) {
								//收藏  
								POIInformationHolder.saveOrUpdate(information,POIInformationHolder.POI_DataFilter.FAVORITIES,((PtaActivity)mActivity).cuid);
								//同步服务器的喜欢的内容
								addPoi(information.getPid());
							} else {
								//删除
								POIInformationHolder.delete(information.getPid(), 
										((PtaActivity)mActivity).cuid, POIInformationHolder.POI_DataFilter.FAVORITIES);
								poiNearbyAdapter.delete(information); 
							}

							break;
						// Choosing a start only records it; the result is sent when an end is
						// chosen in case 2, which passes start and end together.
						case 1:
							//起点
							start = information.getLoc();
							break;
						case 2:
							//终点  
							end = information.getLoc();
							sendResult( locaiton);
							break;
						default:
							break;
						}
					}
				});
			buListDialog.show();
		}
  
		/**
		 * Appends to the current rows when a later page loads and replaces them for page 0.
		 * Example: page 0 returns 10 items, giving 10 rows and currentPage 1; page 1 then returns
		 * 4, giving 14 rows.
		 */
		final void refreshPOIInformations(final List<POIInformation> poiInformations){
			List<POIInformation> rsts = new ArrayList<POIInformation>();
			if(currentPage != 0){
				rsts.addAll(poiNearbyAdapter.getPoiInformations());	
			}
			rsts.addAll(poiInformations);
		    poiNearbyAdapter.refresh(rsts);
			poiNearbyAdapter.notifyDataSetChanged(); 
		}
		
		 
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// getCount includes header and footer rows, so this fires once scrolling stops with
			// the list view's very last row visible.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					&& ((view.getLastVisiblePosition()) == (view.getCount() - 1))) { 
				// The footer is added only once and reused for later pages.
				if (mViewHolder.favorities_listView.getFooterViewsCount() == 0) {
					mViewHolder.favorities_listView.addFooterView(mViewHolder.loadingBar);
				}
				// While the footer shows an error, scrolling does not load; only its retry click
				// requests again.
				if(!mViewHolder.loadingBar.isError() && !pageLoading){
				  searchPoiFromWeb(false);
				}
			} 
		}
	
		void addPoi(final String pid) {
			// Both callbacks are empty, so the local favourite stays whatever the server answers.
			FavoritesAddHandler addHandler = new FavoritesAddHandler(
					new IFavoritesAddView() {
 
						@Override
						public void addFavoritesSuccess(String cuid) {
							 
						}

						@Override
						public void addFavoritesFailed(int errorcode) {
							 
						}

					});
			addHandler.addFavorites(((PtaActivity)mActivity).cuid, pid);

		}
		
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
		void searchPoiFromWeb(boolean btn){
			// true shows the full-screen loading indicator, used for the first page; false uses
			// the footer bar for later pages and retries.
			if(btn){
				mActivity.showLoading();
			}else{
				mViewHolder.loadingBar.loading(); 
			} 
			mViewHolder.common_error.setVisibility(View.GONE); 
			pageLoading = true;
			POISearchHandler  handler = new POISearchHandler(new IPOISearchView() {
				@Override
				public void searchPOISuccess(List<POIInformation> pois)  {
					pageLoading = false;
					mViewHolder.loadingBar.success();
					// An empty first page shows the error view in place of the list.
					if(currentPage == 0 && pois.size() == 0){
						mViewHolder.common_error.setVisibility(View.VISIBLE);
					}
					refreshPOIInformations(pois);
					// A page shorter than PAGE_SIZE means no more results, so the footer is
					// removed. If PAGE_SIZE were 20, 4 results would remove it and 20 would keep
					// it for another scroll.
					if (pois.size() < PAGE_SIZE && mViewHolder.favorities_listView.getFooterViewsCount() > 0) {
						mViewHolder.favorities_listView.removeFooterView(mViewHolder.loadingBar);
					}  
					mActivity.dismissLoading();
					currentPage ++;
				}

				@Override
				public void searchPOIFailed(int errorcode) {
					pageLoading = false;
					PtaDebug.e(TAG, " search nearby pois failed :" + errorcode);
					mActivity.dismissLoading();
					mViewHolder.loadingBar.error(); 
					// Later pages keep the rows already shown; only a failed first page brings up
					// the error view.
					if(currentPage == 0){
						mViewHolder.common_error.setVisibility(View.VISIBLE);
					} 
				}

			},mActivity.getMainLooper() );
			handler.search(x, y, 0.01, currentPage, PAGE_SIZE);
		}
		
		/**
		 * Set from the long-press menu; both stay as new Points until chosen.
		 */
		Point start = new Point(),end  = new Point();
		
		final void sendResult(int position) {
			RouteMaster.RouteLogic.setResult((PtaActivity) mActivity, start, end);
			saveHistoryPoiInformations(position);
		}
		
		
 
		/**
		 * Copies the adapter's rows into a separate static list, so later adapter refreshes leave
		 * the saved history unchanged.
		 */
		private void saveHistoryPoiInformations(int position) {
			historyPoiInformations.clear();
			historyPoiInformations.addAll(poiNearbyAdapter.getPoiInformations());
			historyCurrentPage = currentPage;
			listViewSelectionIndex = position;
		}
 
	}

		
	
}
