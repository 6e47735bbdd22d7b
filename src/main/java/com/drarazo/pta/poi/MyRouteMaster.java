/*
 * Drives a screen for choosing route endpoints. It shows a list that mixes saved routes and saved
 * POIs loaded from local holders. Typing into the start or end field filters the saved POIs while
 * the keyboard is shown, then queries the web search page by page and appends the results.
 * MyRouteLogic owns the views through SubjectViewHolder, tracks which field is being edited in
 * filterSeacherType, and holds the chosen start and end points. RoutePoiAdapter renders two kinds
 * of row, and its filter calls back into MyRouteLogic.openSearch after every pass. Tapping a saved
 * route, or calling routePlan, returns coordinates through setResult and finishes the activity;
 * initUI must run first, since it creates every view and the adapter.
 */
package com.drarazo.pta.poi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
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
import com.drarazo.pta.db.MyRouteInfoHolder;
import com.drarazo.pta.db.POIInformationHolder;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.mode.RoutePoiInfo;
import com.drarazo.pta.mode.RoutePoiInfo.ObjType;
import com.drarazo.pta.widget.BuAlertDailog;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.KeyboardUtil;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.misc.Timer;
import com.calrelor.pta.lib.widget.BuFilterText;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

interface MyRouteMaster {

	/**
	 * Views looked up or created in initUI; every field stays null until initUI has run.
	 */
	static class SubjectViewHolder {
		BuFilterText poi_start, poi_end;
		BuRefreshListView listView;
		ImageButton toggerBtn ;
		BuLoadingBar loadingBar;
	}

	/**
	 * Which input field last received non-empty text. NULL means neither, so scroll paging and web
	 * search do nothing, and tapping a POI opens the action dialog instead of filling a field.
	 */
	enum FilterSeacherType {
		NULL, START, END
	}

	static class MyRouteLogic extends UILogic<PtaActivity, SubjectViewHolder> implements PtaUI, OnItemClickListener, OnItemLongClickListener,
			OnScrollListener {

		final static String TAG = MyRouteLogic.class.getName();
		RoutePoiAdapter routePoiAdapter;
		/**
		 * Page index sent with each web search. openSearch resets it to 0, and it advances only
		 * after a page succeeds, so a failed page is requested again with the same index.
		 */
		int currentPage = 0;
		int PAGE_SIZE = PtaApplication.getPOIScopPageSize();
		private Point currentLocation = new Point();
		FilterSeacherType filterSeacherType = FilterSeacherType.NULL;
		/**
		 * Coordinates of the chosen endpoints. They stay default-constructed until a POI is
		 * picked, and the toggle button swaps them together with the field texts.
		 */
		private Point start = new Point(), end = new Point();
		/**
		 * True while a request is outstanding. It blocks paging requests but not button-driven
		 * ones.
		 */
		private boolean searching = false;
		/**
		 * Incremented for each request, and each callback compares its captured number against it.
		 * If request 3 is sent and then request 4, a late reply for 3 sees 3 != 4 and is dropped,
		 * so only the newest reply changes the list.
		 */
		private int searchSeq = 0;

		public MyRouteLogic(PtaActivity mActivity) {
			super(mActivity, new SubjectViewHolder());
		}

		@Override
		public void onClick(View v) {
			// Swaps both the point objects and the visible texts, using temporaries captured
			// before either side is overwritten.
			if (v.getId() == mViewHolder.toggerBtn.getId()) {
				Point tempPoint = start;
				String tempString = mViewHolder.poi_start.getEdit();
				start = end;
				mViewHolder.poi_start.setText(mViewHolder.poi_end.getEdit());
				end = tempPoint;
				mViewHolder.poi_end.setText(tempString);
			}
		}

		public void openSearch() {
			currentPage = 0;// 请求服务器数据，请求起始页为0
			// Passing true lets this fresh search start even while a paging request is
			// outstanding; the sequence number then discards the older reply.
			searchPoiFromWeb(true);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// The next page loads only when scrolling stops with the last row visible and a
				// field is active. The footer is added the first time it is needed. While the
				// loading bar reports an error, automatic loading is skipped, and the next-loading
				// click set in initUI retries directly.
				if (filterSeacherType.ordinal() != FilterSeacherType.NULL.ordinal() && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (mViewHolder.listView.getFooterViewsCount() == 0) {
						mViewHolder.listView.addFooterView(mViewHolder.loadingBar);
					}
					if (!mViewHolder.loadingBar.isError()) {
						searchPoiFromWeb(false);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter index is position - 1, so list position 1 reads adapter item 0; the
			// long-press handler uses the same mapping.
			RoutePoiInfo routePoiInfo = routePoiAdapter.getItem(position - 1);
			if (routePoiInfo.getType().ordinal() == ObjType.ROUTE.ordinal()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 3585);
				// The start comes from the first point of the route's start and the end from the
				// last point of its end. An empty point list sends 0,0 instead.
				if (routePoiInfo.getMyRouteInfo().getStart().getPoints().size() > 0) {
					bundle.putDouble("start_x", routePoiInfo.getMyRouteInfo().getStart().getPoints().get(0).x);
					bundle.putDouble("start_y", routePoiInfo.getMyRouteInfo().getStart().getPoints().get(0).y);
				} else {
					bundle.putDouble("start_x", 0);
					bundle.putDouble("start_y", 0);
				}
				int size = routePoiInfo.getMyRouteInfo().getEnd().getPoints().size();
				if (size > 0) {
					bundle.putDouble("end_x", routePoiInfo.getMyRouteInfo().getEnd().getPoints().get(size - 1).x);
					bundle.putDouble("end_y", routePoiInfo.getMyRouteInfo().getEnd().getPoints().get(size - 1).y);
				} else {
					bundle.putDouble("end_x", 0);
					bundle.putDouble("end_y", 0);
				}
				bundle.putString("route_json", routePoiInfo.getMyRouteInfo().getRouteJson());
				intent.putExtras(bundle);
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			} else if (routePoiInfo.getType().ordinal() == ObjType.POI.ordinal()) {
				// For a POI row with no active field, the action dialog opens; otherwise the POI
				// fills whichever field is being typed into.
				if (filterSeacherType.ordinal() == FilterSeacherType.NULL.ordinal()) {
					selectList(routePoiInfo.getPoi(), false);
				} else if (filterSeacherType.ordinal() == FilterSeacherType.START.ordinal()) {
					setStart(routePoiInfo.getPoi());
				} else if (filterSeacherType.ordinal() == FilterSeacherType.END.ordinal()) {
					setEnd(routePoiInfo.getPoi());
				}
			}
		}

		/**
		 * Stores the POI location as the start and shows its name and address joined by a space;
		 * setEnd mirrors this for the end.
		 */
		final void setStart(POIInformation poi) {
			start = poi.getLoc();
			mViewHolder.poi_start.setText(poi.getName() + " " + poi.getAddress());
		}

		final void setEnd(POIInformation poi) {
			end = poi.getLoc();
			mViewHolder.poi_end.setText(poi.getName() + " " + poi.getAddress());
		}

		@Override
		public void initUI(Object... params) {
			// params[0] is read as a Bundle holding pointX and pointY; without it the current
			// location keeps a fresh Point's coordinates.
			if (params != null && params[0] != null) {
				Bundle bundle = (Bundle) params[0];
				currentLocation.setX(bundle.getDouble("pointX"));
				currentLocation.setY(bundle.getDouble("pointY"));
			}
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.poi_start = (BuFilterText) mActivity.findViewById(R.id.poi_start);
			// The start field opens with the current-location label, which routePlan recognises so
			// it can substitute currentLocation.
			mViewHolder.poi_start.setText(R.string.poi_current_location);
			mViewHolder.poi_end = (BuFilterText) mActivity.findViewById(R.id.poi_end);
			mViewHolder.toggerBtn = (ImageButton) mActivity.findViewById(R.id.togger_start_end);
			mViewHolder.listView = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
			// The adapter starts empty and gets this logic instance so that its filter can start
			// web searches.
			routePoiAdapter = new RoutePoiAdapter(mActivity, new ArrayList<RoutePoiInfo>(), this);
			mViewHolder.listView.setAdapter(routePoiAdapter);
			mViewHolder.listView.setOnItemClickListener(this);
			mViewHolder.listView.setOnItemLongClickListener(this);
			mViewHolder.listView.setOnScrollListener(this);
			mViewHolder.toggerBtn.setOnClickListener(this);
			mViewHolder.loadingBar.setNextLoading(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchPoiFromWeb(false);
				}
			});
			// Saved items are loaded 300 ms later, through a Handler on this thread's looper,
			// rather than inside initUI.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					refresh();
				}
			}, 300);

			mViewHolder.poi_start.setFilterListener(new BuFilterText.BuFilterListener() {
				@Override
				public void clearCallback() {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Marks START as the active field, or NULL when the text is empty. The adapter
					// filter runs only while the soft keyboard is shown.
					filterSeacherType = FilterSeacherType.START;
					if (StringUtils.isEmpety(s.toString())) {
						filterSeacherType = FilterSeacherType.NULL;
					}
					if (KeyboardUtil.isImeShow(mActivity)) {
						routePoiAdapter.getFilter().filter(s.toString());
					}
				}
			});
			mViewHolder.poi_end.setFilterListener(new BuFilterText.BuFilterListener() {
				@Override
				public void clearCallback() {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same as the start listener, but marks END.
					filterSeacherType = FilterSeacherType.END;
					if (StringUtils.isEmpety(s.toString())) {
						filterSeacherType = FilterSeacherType.NULL;
					}
					if (KeyboardUtil.isImeShow(mActivity)) {
						routePoiAdapter.getFilter().filter(s.toString());
					}
				}
			});

		}

		/**
		 * Rebuilds the list from saved routes followed by saved POIs for the current user. It
		 * clears the filter snapshot under the adapter's lock so that the next filter pass
		 * snapshots this new content.
		 */
		final void refresh() {
			List<RoutePoiInfo> infos = new ArrayList<RoutePoiInfo>();
			infos.addAll(MyRouteInfoHolder.getRoutePoiInfos(mActivity.cuid));
			infos.addAll(POIInformationHolder.getRoutePoiInfos(mActivity.cuid));
			synchronized (routePoiAdapter.mLock) {
				routePoiAdapter.originalRoutePoiInfos = null;
			}
			routePoiAdapter.refresh(infos);
		}

		/**
		 * Returns the text of the active field, or an empty string when neither is active, which
		 * makes searchPoiFromWeb do nothing.
		 */
		private String getFilterString() {
			String rst = "";
			if (filterSeacherType.ordinal() == FilterSeacherType.START.ordinal()) {
				rst = mViewHolder.poi_start.getEdit();
			} else if (filterSeacherType.ordinal() == FilterSeacherType.END.ordinal()) {
				rst = mViewHolder.poi_end.getEdit();
			}
			return rst;
		}

		/**
		 * Appends a page of web results after whatever the adapter shows now, so pages accumulate.
		 * The copy matters because refresh clears the adapter's list before adding.
		 */
		public void refreshPOIInformations(List<POIInformation> poiInformations) {
			List<RoutePoiInfo> rsts = new ArrayList<RoutePoiInfo>();
			rsts.addAll(routePoiAdapter.getRoutePoiInfos());
			for (POIInformation poi : poiInformations) {
				rsts.add(new RoutePoiInfo(poi));
			}
			routePoiAdapter.refresh(rsts);
			routePoiAdapter.notifyDataSetChanged();
		}

		/**
		 * btn true means a fresh search from the filter or openSearch. False is a paging request,
		 * which is skipped while a request is outstanding and switches the footer to its loading
		 * state.
		 */
		final void searchPoiFromWeb(boolean btn) {
			String text = getFilterString();
			if (!StringUtils.isEmpety(text) && (btn || !searching)) {
				final int seq = ++searchSeq;
				searching = true;
				if (!btn) {
					mViewHolder.loadingBar.loading();
				}
				POISearchHandler handler = new POISearchHandler(new IPOISearchView() {
					@Override
					public void searchPOISuccess(List<POIInformation> pois) {
						// A stale reply returns before touching any state, so searching stays true
						// for the newer request.
						if (seq != searchSeq) {
							return;
						}
						searching = false;
						mViewHolder.loadingBar.success();
						refreshPOIInformations(pois);
						// A page with fewer than PAGE_SIZE results is treated as the last one, and
						// the loading footer is removed.
						if (pois.size() < PAGE_SIZE) {
							if (mViewHolder.listView.getFooterViewsCount() > 0) {
								mViewHolder.listView.removeFooterView(mViewHolder.loadingBar);
							}
						}
						mActivity.dismissLoading();
						// The page index advances only here, after a page has been applied.
						currentPage++;
					}

					@Override
					public void searchPOIFailed(int errorcode) {
						if (seq != searchSeq) {
							return;
						}
						searching = false;
						mActivity.dismissLoading();
						// The footer's error state is shown only when the adapter holds more than
						// one item. currentPage is left unchanged, so a retry asks for the same
						// page.
						if (routePoiAdapter.getCount() > 1) {
							mViewHolder.loadingBar.error();
						}
					}
				}, mActivity.getMainLooper());
				// Sends an empty first argument, the field text, the current location, and the
				// page index and size.
				handler.search("", text, currentLocation.x, currentLocation.y, currentPage, PAGE_SIZE);
			}
		}

		/**
		 * Only asks for confirmation; deletion happens in the confirm callback of clearAlert.
		 */
		public void clearMyRoute() {
			clearAlert();
		}

		public void routePlan() {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 3587);
			// An empty start field, or one still holding the current-location label, means the
			// current location is used. Its coordinates are written into the existing start point.
			if (StringUtils.isEmpety(mViewHolder.poi_start.getEdit())
					|| mActivity.getString(R.string.poi_current_location).equals(mViewHolder.poi_start.getEdit())) {
				start.x = currentLocation.getX();
				start.y = currentLocation.getY();
			}
			// End coordinates are sent as stored in end; isReady is the check on the end side.
			bundle.putDouble("start_x", start.getX());
			bundle.putDouble("start_y", start.getY());

			bundle.putDouble("end_x", end.getX());
			bundle.putDouble("end_y", end.getY());

			intent.putExtras(bundle);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// Only POI rows react to a long press. Returning false reports the long press as not
			// consumed.
			RoutePoiInfo routePoiInfo = routePoiAdapter.getItem(position - 1);
			if (routePoiInfo.getType().ordinal() == ObjType.POI.ordinal()) {
				selectList(routePoiInfo.getPoi(), true);
			}
			return false;
		}

		private void selectList(final POIInformation information, final boolean longPress) {
			List<String> lists = new ArrayList<String>();
			// On a long press, the favourites array is used: position 0 saves the POI as a
			// favourite, 1 sets start and 2 sets end. On a tap, the route array is used: 0 sets
			// start and 1 sets end. The entry order in those string arrays must match the switches
			// below.
			if (longPress) {
				lists = Arrays.asList(mActivity.getResources().getStringArray(R.array.poi_favorities_list_4_favorities));
			} else {
				lists = Arrays.asList(mActivity.getResources().getStringArray(R.array.poi_favorities_list_4_route));
			}
			SelectedAdapter adapter = new SelectedAdapter(mActivity, lists);
			BuListDialog buListDialog = new BuListDialog(mActivity, information.getName(), adapter);
			buListDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {
				@Override
				public void onItemOnclick(int position) {
					if (longPress) {
						switch (position) {
						case 0:
							// Saves the POI locally as a favourite first, then sends the add
							// request for its pid.
							POIInformationHolder.saveOrUpdate(information, POIInformationHolder.POI_DataFilter.FAVORITIES, mActivity.cuid);
							addPoi(information.getPid());
							break;
						case 1:
							setStart(information);
							break;
						case 2:
							setEnd(information);
							break;
						}
					} else {
						switch (position) {
						case 0:
							setStart(information);
							break;
						case 1:
							setEnd(information);
							break;
						}
					}

				}
			});
			buListDialog.show();
		}

		/**
		 * Both callbacks are empty, so success or failure of the request leaves the screen
		 * unchanged.
		 */
		void addPoi(String pid) {
			new FavoritesAddHandler(new IFavoritesAddView() {
				@Override
				public void addFavoritesSuccess(String pid) {
				}

				@Override
				public void addFavoritesFailed(int errorcode) {
				}
			}).addFavorites(mActivity.cuid, pid);
		}

		private void clearAlert() {
			BuAlertDailog.builder(mActivity, mActivity.getString(R.string.prompt_tip), "确定清除所有的规划路线？",

			new BuAlertDailog.AlertOkAndCancelListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					// Deletes every saved route for the user, then reloads so that the list and
					// the filter snapshot drop them; saved POIs remain.
					MyRouteInfoHolder.deleteAll(mActivity.cuid);
					refresh();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}).show();
		}

		/**
		 * Ready means the end field holds any text; the end coordinates are not examined.
		 */
		public boolean isReady() {
			return !StringUtils.isEmpety(mViewHolder.poi_end.getEdit());
		}

	}

	/**
	 * Row type ids must stay within 0 to ITEM_TYPE_VIEW_COUNT - 1, because BaseAdapter view
	 * recycling indexes by them.
	 */
	static interface IAdapter {
		public static final int ROUTE_ITEM = 0;
		public static final int POI_ITEM = 1;
		public static final int ITEM_TYPE_VIEW_COUNT = 2;

		static class RouteViewHolder {
			TextView start_tv;
			TextView end_tv;
			TextView des_tv;
			TextView time_tv;
		}

		static class PoiViewHolder {
			ImageView poi_icon;
			TextView poi_name;
			TextView poi_des;
		}

	}

	/**
	 * routePoiInfos is the displayed list, changed in place by refresh and publishResults.
	 * originalRoutePoiInfos is the filter's snapshot, guarded by mLock together with
	 * MyRouteLogic.refresh.
	 */
	class RoutePoiAdapter extends BaseAdapter implements IAdapter, Filterable {
		private List<RoutePoiInfo> routePoiInfos = new ArrayList<RoutePoiInfo>();
		private LayoutInflater inflater;
		private Context context;
		private RouteViewHolder routeViewHolder = null;
		private PoiViewHolder poiViewHolder = null;
		private GetSetImageHolder getSetImageHolder;
		private FavoritiesFilter filter = null;
		private List<RoutePoiInfo> originalRoutePoiInfos = null;
		private Object mLock = new Object();
		private MyRouteLogic myRouteLogic;

		private RoutePoiAdapter(Context context, List<RoutePoiInfo> routePoiInfos, MyRouteLogic myRouteLogic) {
			this.context = new WeakReference<Context>(context).get();
			this.myRouteLogic = myRouteLogic;
			this.inflater = LayoutInflater.from(this.context);
			this.routePoiInfos = routePoiInfos;
			// Images come from the picture cache directory and are drawn with rounded corners.
			this.getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 3);
			this.getSetImageHolder.toRoundCorner(2);
		}

		private void openSearch() {
			myRouteLogic.openSearch();
		}

		public void refresh(List<RoutePoiInfo> routePoiInfos) {
			// Fills the existing list object in place, since getRoutePoiInfos hands out this same
			// object. A caller passing a list derived from it must copy it first, as
			// refreshPOIInformations does.
			this.routePoiInfos.clear();
			this.routePoiInfos.addAll(routePoiInfos);
			this.notifyDataSetChanged();
		}

		public List<RoutePoiInfo> getRoutePoiInfos() {
			return routePoiInfos;
		}

		@Override
		public int getItemViewType(int position) {
			// Any type other than ROUTE or POI yields -1.
			int type = -1;
			RoutePoiInfo routePoiInfo = routePoiInfos.get(position);
			if (routePoiInfo.getType().ordinal() == ObjType.ROUTE.ordinal()) {
				type = ROUTE_ITEM;
			} else if (routePoiInfo.getType().ordinal() == ObjType.POI.ordinal()) {
				type = POI_ITEM;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_TYPE_VIEW_COUNT; // 这里为两类
		}

		@Override
		public int getCount() {
			return routePoiInfos.size();
		}

		@Override
		public RoutePoiInfo getItem(int position) {
			return routePoiInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RoutePoiInfo routePoiInfo = routePoiInfos.get(position);
			int type = getItemViewType(position);
			// A new row is inflated and its holder stored in its tag. A recycled row reuses that
			// tag, which matches the row kind because getItemViewType keeps the two kinds apart.
			if (convertView == null) { // line's convertView is null
				switch (type) {
				case ROUTE_ITEM:
					routeViewHolder = new RouteViewHolder();
					convertView = inflater.inflate(R.layout.pta_my_route_list_item, null);
					routeViewHolder.start_tv = (TextView) convertView.findViewById(R.id.start_tv);
					routeViewHolder.end_tv = (TextView) convertView.findViewById(R.id.end_tv);
					routeViewHolder.des_tv = (TextView) convertView.findViewById(R.id.des_tv);
					routeViewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
					convertView.setTag(routeViewHolder);
					break;
				case POI_ITEM:
					poiViewHolder = new PoiViewHolder();
					convertView = inflater.inflate(R.layout.pta_poi_favorities_list_item, null);
					poiViewHolder.poi_icon = (ImageView) convertView.findViewById(R.id.poi_icon);
					poiViewHolder.poi_name = (TextView) convertView.findViewById(R.id.poi_name);
					poiViewHolder.poi_des = (TextView) convertView.findViewById(R.id.poi_des);
					convertView.setTag(poiViewHolder);
					break;
				}
			} else {
				switch (type) {
				case ROUTE_ITEM:
					routeViewHolder = (RouteViewHolder) convertView.getTag();
					break;
				case POI_ITEM:
					poiViewHolder = (PoiViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case ROUTE_ITEM:
				routeViewHolder.start_tv.setText(getText(routePoiInfo.getMyRouteInfo().getStart().getName()));
				routeViewHolder.end_tv.setText(getText(routePoiInfo.getMyRouteInfo().getEnd().getName()));
				// Route rows show the search time formatted as date and minutes, plus a
				// description built from route time and length.
				routeViewHolder.time_tv.setText(Timer.getSDFyyyy_MM_ddHHmm().format(routePoiInfo.getSearchTime()));
				routeViewHolder.des_tv.setText(getdes(routePoiInfo.getMyRouteInfo().getTime(), routePoiInfo.getMyRouteInfo().getLength()));
				break;
			case POI_ITEM:
				poiViewHolder.poi_name.setText(routePoiInfo.getPoi().getName());
				poiViewHolder.poi_des.setText(routePoiInfo.getPoi().getAddress());
				getSetImageHolder.displayImage(routePoiInfo.getPoi().getImage(), poiViewHolder.poi_icon);
				break;
			}
			return convertView;
		}

		/**
		 * An empty name, or the literal text "null", is shown as the selected-map-point label.
		 */
		private String getText(String name) {
			if (StringUtils.isEmpety(name) || "null".equals(name)) {
				name = context.getString(R.string.poi_map_selected_pointer);
			}
			return name;
		}

		private String getdes(double time, double km) {
			return GisHolder.getRouteDes(time, km);
		}

		@Override
		public Filter getFilter() {
			// One filter is created lazily and reused for every pass.
			if (filter == null) {
				filter = new FavoritiesFilter();
			}
			return filter;
		}

		private class FavoritiesFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The snapshot is taken on the first filter pass after the saved items are loaded.
				// Later passes, including the empty-text reset, work from that snapshot, not from
				// web results appended afterwards.
				if (originalRoutePoiInfos == null) {
					synchronized (mLock) {
						originalRoutePoiInfos = new ArrayList<RoutePoiInfo>(routePoiInfos);
					}
				}
				// An empty constraint restores a copy of the full snapshot.
				if ((constraint == null) || "".equals(constraint) || (constraint.length() == 0)) {
					synchronized (mLock) {
						List<RoutePoiInfo> list = new ArrayList<RoutePoiInfo>(originalRoutePoiInfos);
						results.values = list;
						results.count = list.size();
					}
				} else {
					// A non-empty constraint keeps only POI rows whose name contains it, ignoring
					// case, and drops routes. For example, "caf" keeps a POI named "Main Cafe".
					List<RoutePoiInfo> laucherInfos = originalRoutePoiInfos;
					List<RoutePoiInfo> newResults = new ArrayList<RoutePoiInfo>();
					for (RoutePoiInfo poi : laucherInfos) {
						if (poi.getType().ordinal() == ObjType.POI.ordinal() && !StringUtils.isEmpety(poi.getPoi().getName())
								&& poi.getPoi().getName().toLowerCase().indexOf(constraint.toString().toLowerCase()) != -1 )
								 {
							newResults.add(poi);
						}
					}
					results.values = newResults;
					results.count = newResults.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the displayed rows in place. An empty result invalidates the list
				// instead of notifying a change.
				routePoiInfos.clear();
				routePoiInfos.addAll((List<RoutePoiInfo>) results.values);
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
				// Every filter pass ends by starting page 0 of the web search, whose results are
				// appended after the filtered rows.
				openSearch();
			}

		}
	}
}
