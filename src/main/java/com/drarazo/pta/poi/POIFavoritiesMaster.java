/*
 * Shows the user's favourite points of interest in a list, narrows them as the user types, and
 * switches to paged web search when the typed text matches no favourite. POIFavoritiesLogic builds
 * the screen in initUI and fills it either from the local favourites store or from static fields
 * saved at the last pick. It passes results to FavoritiesListAdapter through
 * refreshPOIInformations. Typing runs through the adapter's FavoritiesFilter, and an empty match
 * calls back into the logic to search the web. Scrolling to the bottom fetches further pages, and
 * picking an item hands a location to RouteLogic and snapshots the list, text, page and position.
 */
package com.drarazo.pta.poi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.POI.FavoritesAddHandler;
import com.drarazo.pta.Protocol.POI.FavoritesCancelHandler;
import com.drarazo.pta.Protocol.POI.FavoritesGetHandler;
import com.drarazo.pta.Protocol.POI.IFavoritesAddView;
import com.drarazo.pta.Protocol.POI.IFavoritesCancelView;
import com.drarazo.pta.Protocol.POI.IFavoritesGetView;
import com.drarazo.pta.Protocol.POI.IPOISearchView;
import com.drarazo.pta.Protocol.POI.POIInformation;
import com.drarazo.pta.Protocol.POI.POISearchHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.POIInformationHolder;
import com.drarazo.pta.db.POIInformationHolder.POI_DataFilter;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.traffic.RouteMaster.RouteLogic;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.BuListDialog.AlertDialogItemListener;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.BuFilterText;
import com.calrelor.pta.lib.widget.BuFilterText.BuFilterListener;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

interface POIFavoritiesMaster {	
		
	/**
	 * Views of the whole screen, filled in initUI; loadingBar is created there and later used as
	 * the list footer while paging web results.
	 */
	public static class POIFavoritiesViewHolder {
		BuRefreshListView favorities_listView;
		Button search_btn;
		BuFilterText filter_input;
		BuLoadingBar loadingBar;
	}
	
	/**
	 * Child views of one list row, kept as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class PoiViewHolder {
		ImageView poi_icon;
		TextView poi_name;
		TextView poi_des;
	}
	
	class FavoritiesListAdapter extends BaseAdapter implements Filterable {
		
		private PtaActivity mActivity;
		/**
		 * The rows currently shown. refresh and publishResults change its contents in place, so
		 * the list returned by getPoiInformations keeps reflecting later updates.
		 */
		private List<POIInformation> poiInformations = new ArrayList<POIInformation>();
		private LayoutInflater inflater = null;
		private PoiViewHolder poiViewHolder = null;
		private FavoritiesFilter filter = null;
		/**
		 * Snapshot taken on the first filtering call and null until then; every later filter,
		 * including the empty one, reads from this snapshot rather than from poiInformations.
		 */
		private List<POIInformation> originalPOIInformations = null;
		private Object mLock = new Object();
		
		private GetSetImageHolder getSetImageHolder;
		
		private POIFavoritiesLogic favoritiesLogic;
		
		public FavoritiesListAdapter(PtaActivity revokeActivity,POIFavoritiesLogic favoritiesLogic){			
			init(revokeActivity);
			this.favoritiesLogic = favoritiesLogic;
			getSetImageHolder =new  GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 3);
			getSetImageHolder.setToSmall(true);
		}

		private void init(PtaActivity revokeActivity) {
			
			mActivity = new WeakReference<PtaActivity>(revokeActivity).get();
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		}
		
		/**
		 * Called by the filter when no favourite matches, so the typed text is searched on the web
		 * from page 0.
		 */
		private void openSearch(){
			favoritiesLogic.openSearch(false);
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
		 * Replaces the rows rather than appending; refreshPOIInformations builds the combined list
		 * itself when it needs to append.
		 */
		public void refresh(List<POIInformation> results){
			poiInformations.clear();
			poiInformations.addAll(results);
			super.notifyDataSetChanged();
		}
		
		public List<POIInformation> getPoiInformations() {
			return poiInformations;
		}
		
		/**
		 * List.remove drops only the first element equal to information, using POIInformation's
		 * equals.
		 */
		public void delete(POIInformation information){
			poiInformations.remove(information);			
			super.notifyDataSetChanged();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			POIInformation poiInformation = poiInformations.get(position);
			// A fresh row is inflated and its holder attached as the tag; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				poiViewHolder = new PoiViewHolder();
				convertView = inflater.inflate(R.layout.pta_poi_favorities_list_item, null);
				poiViewHolder.poi_icon = (ImageView) convertView.findViewById(R.id.poi_icon);
				poiViewHolder.poi_name = (TextView) convertView.findViewById(R.id.poi_name);
				poiViewHolder.poi_des = (TextView) convertView.findViewById(R.id.poi_des);				
				convertView.setTag(poiViewHolder);
			} else {
				poiViewHolder = (PoiViewHolder) convertView.getTag();				
			}
			
			poiViewHolder.poi_name.setText(poiInformation.getName());
			poiViewHolder.poi_des.setText(poiInformation.getAddress());
			getSetImageHolder.displayImage(poiInformation.getImage(), poiViewHolder.poi_icon);
			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new FavoritiesFilter();				
			}
			return filter;
		}

		private class FavoritiesFilter extends Filter {

			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Filter calls performFiltering off the UI thread; mLock guards the copies taken
				// of the shared lists.
				FilterResults results = new FilterResults();
				if (originalPOIInformations == null) {
					synchronized (mLock) {						
						originalPOIInformations = new ArrayList<POIInformation>(poiInformations);
					}
				}
				// For empty text, a copy of the snapshot is returned, so publishResults can clear
				// poiInformations without emptying the snapshot.
				if (constraint == null || "".equals(constraint) || constraint.length() == 0) {
					synchronized (mLock) {						
						 List<POIInformation> list = new ArrayList<POIInformation>(originalPOIInformations);
						 results.values = list;
						 results.count = list.size();
					}
				} else {
					List<POIInformation> laucherInfos = originalPOIInformations;
					List<POIInformation> newResults = new ArrayList<POIInformation>();
					// case-insensitive match: both the name and the typed text are lower-cased
					String key = constraint.toString().toLowerCase(Locale.CHINA);
					// Example: key "park" keeps names "Central Park" and "PARKING" and skips any
					// entry whose name is empty.
					for (POIInformation poi : laucherInfos) {
						if (!StringUtils.isEmpety(poi.getName())&&poi.getName().toLowerCase(Locale.CHINA).indexOf(key) != -1) {
							newResults.add(poi);
						}						
					}					
					results.values = newResults;
					results.count = newResults.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Runs on the UI thread. With zero matches the list is emptied and invalidated,
				// and a web search starts for the text in filter_input, which searchPoiFromWeb
				// reads directly rather than using constraint.
				poiInformations.clear();
				poiInformations.addAll((List<POIInformation>) results.values);
				if (results.count > 0) {					
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
					openSearch();
				}				
			}			
		}

	}	
	
	class POIFavoritiesLogic extends UILogic<PtaActivity, POIFavoritiesViewHolder> implements PtaUI, OnItemClickListener,OnItemLongClickListener,OnScrollListener {
		
		static final String TAG = POIFavoritiesLogic.class.getName();
		
		/**
		 * Static history fields are shared by all instances and outlive this screen.
		 * saveHistoryPoiInformations writes them, and initUI reads them back when synchHistory is
		 * false.
		 */
		private static List<POIInformation> historyPoiInformations = new ArrayList<POIInformation>();
		
		private static String searchKey = "";
		
		private static int listViewSelectionIndex = 0;
		
		private static int historyCurrentPage = 0;
				
		/**
		 * Number of web result pages already loaded. At 0 the next refreshPOIInformations replaces
		 * the list; above 0 it appends. Raised after each successful search.
		 */
		int currentPage = 0;
		/**
		 * True while a web search is in flight; onScrollStateChanged checks it so a second request
		 * is not started.
		 */
		private boolean pageLoading = false;
		int PAGE_SIZE = PtaApplication.getPOIScopPageSize();
		
		/**
		 * Search centre sent with every web search; taken from the Bundle in initUI, otherwise
		 * left as the default new Point.
		 */
		private Point currentLocation = new Point();
		
		/**
		 * When true, the list comes from the local favourites store and syncPois may query the
		 * server; when false, the last saved history is restored.
		 */
		private boolean synchHistory = true;
		
		/**
		 * Route origin chosen through the second dialog option and used by the third.
		 */
		Point start = new Point();
		
		FavoritiesListAdapter poiFavoritiesAdapter;
		
		public POIFavoritiesLogic(PtaActivity t) {
			super(t, new POIFavoritiesViewHolder());
			// The adapter is created here, before initUI, so initUI can attach it to the list
			// view.
			poiFavoritiesAdapter = new FavoritiesListAdapter(mActivity,this);
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.search_btn.getId()) {
				openSearch(true);
			}
		}
		
		public void openSearch(boolean btn){
			// Resetting to page 0 makes the search results replace the current rows instead of
			// appending to them.
			currentPage = 0;
			searchPoiFromWeb(false);
		}
		
		@Override
		public void initUI(Object... params) {
			if(null!=params&&null!=params[0]){
				// Reads "pointX" and "pointY" as the search centre and "synchHistory", which
				// defaults to true when absent.
				Bundle bundle = (Bundle)params[0];
				currentLocation.setX(bundle.getDouble("pointX"));
				currentLocation.setY(bundle.getDouble("pointY"));
				synchHistory = bundle.getBoolean("synchHistory", true);
			}
			
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.filter_input = (BuFilterText) mActivity.findViewById(R.id.filter_input);			
			mViewHolder.favorities_listView = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);		
			mViewHolder.favorities_listView.setAdapter(poiFavoritiesAdapter);		
			mViewHolder.favorities_listView.setOnItemClickListener(this);
			mViewHolder.favorities_listView.setOnItemLongClickListener(this);	
			mViewHolder.favorities_listView.setOnScrollListener(this);
			// Tapping the footer bar requests the next page again, which lets the user retry after
			// the bar shows an error.
			mViewHolder.loadingBar.setNextLoading(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchPoiFromWeb(false);
				}
			});			
			mViewHolder.search_btn = (Button) mActivity.findViewById(R.id.search_btn);
			mViewHolder.search_btn.setOnClickListener(this);		
			List<POIInformation> querys = new ArrayList<POIInformation>();			
			if(!synchHistory){				
				// Restores the saved rows and search text, then puts the cursor at the end of that
				// text.
				querys.addAll(historyPoiInformations);				
				mViewHolder.filter_input.setText(searchKey);
				Selection.setSelection(mViewHolder.filter_input.getText(), mViewHolder.filter_input.getText().length());				
			}else{
				querys.addAll(POIInformationHolder.queryAll(super.mActivity.cuid,POI_DataFilter.FAVORITIES));
			}
			// Runs while currentPage is still 0, so the rows replace the adapter's content and the
			// saved scroll position is applied. The saved page is set only afterwards, so the next
			// scroll continues from it.
			refreshPOIInformations(querys);
			if(!synchHistory) currentPage = historyCurrentPage;
			
			mViewHolder.filter_input.setFilterListener(new BuFilterListener() {			
				@Override
				public void clearCallback() {}			
				
				@Override
				public void afterTextChanged(Editable s) {					
					// Clearing the text reloads favourites from the local store at page 0 instead
					// of reusing the filter snapshot.
					if(StringUtils.isEmpety(s.toString())){						
						currentPage = 0;
						refreshPOIInformations(POIInformationHolder.queryAll(mActivity.cuid,POI_DataFilter.FAVORITIES));
					}else{
						poiFavoritiesAdapter.getFilter().filter(s.toString());						
					}
				}
			});			
		
		}
		
		// list positions are shifted by one because of the refresh header row
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			POIInformation information = poiFavoritiesAdapter.getItem(position-1);
			selectList(position, information);			
			return false;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			POIInformation information = poiFavoritiesAdapter.getItem(position-1);
			// Returns the item's location and address through RouteLogic, then saves state so a
			// later non-synchHistory open restores this view. position still counts the header
			// row.
			RouteLogic.setResult(mActivity, information.getLoc(), information.getAddress());		
			saveHistoryPoiInformations(position);
		}
		
		final void saveHistoryPoiInformations(int position){
			historyPoiInformations.clear();
			historyPoiInformations.addAll(poiFavoritiesAdapter.getPoiInformations());
			searchKey = mViewHolder.filter_input.getEdit();
			historyCurrentPage = currentPage;
			listViewSelectionIndex = position;
		}
		
		private void selectList(final int position,final POIInformation information){
			// The option list depends on whether pid is already stored locally as a favourite; the
			// first option then either adds it or removes it, as case 0 shows.
			List<String> lists = Arrays.asList(mActivity.getResources().getStringArray(R.array.poi_favorities_list_4_favorities));
			final POIInformation	queryedInformation = POIInformationHolder.query(information.getPid(),super.mActivity.cuid,POI_DataFilter.FAVORITIES);
			if(queryedInformation!=null){
				lists = Arrays.asList(mActivity.getResources().getStringArray(R.array.poi_favorities_list_4_delete));
			}
			SelectedAdapter adapter = new SelectedAdapter(mActivity,lists);
			BuListDialog buListDialog = new BuListDialog(mActivity, information.getName(), adapter);
			buListDialog.setAlertDialogItemListener(new AlertDialogItemListener() {								
				@Override
				public void onItemOnclick(int lo) {
					switch(lo){
						case 0:	
							if(queryedInformation==null){
								// The local record is saved first and the server is told
								// afterwards. A server failure is only logged, and the local
								// record stays.
								POIInformationHolder.saveOrUpdate(information, POI_DataFilter.FAVORITIES,mActivity.cuid);
								addPoi(information.getPid());
							}else{
								cancelPoi(information);
							}
							break;
						case 1:	
							// Stores the item as route start; if this option was never chosen,
							// start stays a default new Point.
							start = information.getLoc();
							break;
						case 2:
							RouteLogic.setResult(mActivity, start, information.getLoc());	
							saveHistoryPoiInformations(position);
							break;
					}
				}			
			});
			buListDialog.show();
			
		}
		
		/**
		 * The local record and the row are removed only after the server confirms. On failure both
		 * remain and an error toast is shown.
		 */
		final void cancelPoi(final POIInformation information){			
			mActivity.showLoading(); 
			new FavoritesCancelHandler(new IFavoritesCancelView() {				
				@Override
				public void cancelFavoritesSuccess(String pid) {				
					POIInformationHolder.delete(information.getPid(),mActivity.cuid,POI_DataFilter.FAVORITIES);
					poiFavoritiesAdapter.delete(information);
					mActivity.dismissLoading();
					PtaDebug.d(TAG, "add favorites susccess:"+pid);
				}
				
				@Override
				public void cancelFavoritesFailed(int errorcode) {
					mActivity.dismissLoading();
					PtaDebug.d(TAG, "add favorites error:"+errorcode);
					ToastHolder.showErrorToast(mActivity, "云端同步失败！");
				}
			}, mActivity.getMainLooper()).cancelFavorites(super.mActivity.cuid, information.getPid());
		}
		
		public void refreshPOIInformations(List<POIInformation> poiInformations){
			// Example: on page 0 a result of 3 pois makes 3 rows; after currentPage becomes 1,
			// another 3 pois give 6 rows.
			List<POIInformation> rsts = new ArrayList<POIInformation>();
			if(currentPage != 0){
				rsts.addAll(poiFavoritiesAdapter.getPoiInformations());
			}
			rsts.addAll(poiInformations);
			poiFavoritiesAdapter.refresh(rsts);
			poiFavoritiesAdapter.notifyDataSetChanged();
			// On page 0, restores the last saved scroll position, which is 0 until an item has been picked.
			if(currentPage == 0){
				mViewHolder.favorities_listView.setSelectionFromTop(listViewSelectionIndex, 0);
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when scrolling stops on the last row and the filter text is non-empty, so
			// paging applies to web search results, not to plain favourites.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !StringUtils.isEmpety(mViewHolder.filter_input.getEdit())){
				// The footer is added the first time the bottom is reached; searchPOISuccess
				// removes it once a page comes back short.
				if(mViewHolder.favorities_listView.getFooterViewsCount() == 0){
					mViewHolder.favorities_listView.addFooterView(mViewHolder.loadingBar);
				}
				// While the bar is in its error state, automatic paging stops; the footer's click
				// listener is the way to retry.
				if(!mViewHolder.loadingBar.isError() && !pageLoading)
				searchPoiFromWeb(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}		
		
		/**
		 * Fetches favourites from the server and shows them only if the filter box is empty and at
		 * least one came back; nothing is written to the local store.
		 */
		public void syncPois(){
			if(synchHistory){
				mActivity.showLoading();
				new FavoritesGetHandler(new IFavoritesGetView() {					
					@Override
					public void getFavoritesSuccess(List<POIInformation> pois) {
						if(StringUtils.isEmpety(mViewHolder.filter_input.getEdit())&&pois.size()>0){
							poiFavoritiesAdapter.refresh(pois);
						}
						mActivity.dismissLoading();
					}
					
					@Override
					public void getFavoritesFailed(int errorcode) {
						mActivity.dismissLoading();
					}
				}, mActivity.getMainLooper()).getFavorites(super.mActivity.cuid);
			}
		}
		
		final void addPoi(String pid){
			// Unlike the other handlers, it is built without the main looper, and both outcomes
			// are only logged.
			new FavoritesAddHandler(new IFavoritesAddView() {				
				@Override
				public void addFavoritesSuccess(String pid) {
					PtaDebug.d(TAG, "add favorites susccess:"+pid);
				}
				
				@Override
				public void addFavoritesFailed(int errorcode) {
					PtaDebug.d(TAG, "add favorites error:"+errorcode);
				}
			}).addFavorites(super.mActivity.cuid, pid);
		}
		
		
		
		final void searchPoiFromWeb(boolean btn){
			// btn true shows the activity's loading overlay; otherwise the footer bar shows
			// loading. The query uses the current filter text, location, currentPage and
			// PAGE_SIZE.
			if(btn){				
				mActivity.showLoading();				
			}else{
				mViewHolder.loadingBar.loading();
			}
			pageLoading = true;
			new POISearchHandler(new IPOISearchView() {				
				@Override
				public void searchPOISuccess(List<POIInformation> pois) {	
					pageLoading = false;
					mViewHolder.loadingBar.success();					
					// Called before currentPage++ so that page 0 replaces the rows and later pages
					// append.
					refreshPOIInformations(pois);
					// A page shorter than PAGE_SIZE means no more results, so the footer is
					// dropped; e.g. with PAGE_SIZE 20, a page of 7 removes it.
					if(pois.size()<PAGE_SIZE&&mViewHolder.favorities_listView.getFooterViewsCount()>0){
						mViewHolder.favorities_listView.removeFooterView(mViewHolder.loadingBar);
					}					
					
					mActivity.dismissLoading();
					currentPage ++;
				}
				
				@Override
				public void searchPOIFailed(int errorcode) {
					// Clearing pageLoading here too lets the retry from the footer bar start a new
					// request.
					pageLoading = false;
					mActivity.dismissLoading();
					mViewHolder.loadingBar.error();
				}
			}, mActivity.getMainLooper()).search("", mViewHolder.filter_input.getEdit(), currentLocation.x, currentLocation.y, currentPage, PAGE_SIZE);
		}

	}

}
