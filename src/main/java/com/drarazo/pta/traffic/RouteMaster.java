/*
 * Plans a route between two navigation points, draws it on the map and saves it as one of the
 * user's routes. doRoutePlan shows a loading state and asks NavigationRouteProgramHandler for a
 * GPS route, with callbacks on the activity's main looper. On success, drawRouteLine redraws the
 * route and the route bar, and a MyRouteInfo record is stored. On failure, a message is shown in
 * the bar. initUI must run first: it binds the view holder and creates the graphics layer, which
 * drawRouteLine then uses through the field directly.
 */
package com.drarazo.pta.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.drarazo.pta.Protocol.Navigation.INavigationRouteProgramView;
import com.drarazo.pta.Protocol.Navigation.NavigationRouteProgramHandler;
import com.drarazo.pta.Protocol.Navigation.RoadInformation;
import com.drarazo.pta.Protocol.Navigation.RouterInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.MyRouteInfoHolder;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GraphicsAddMaster;
import com.drarazo.pta.gis.GraphicsSelectMaster;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.mode.MarkPoiType;
import com.drarazo.pta.mode.MyRouteInfo;
import com.drarazo.pta.widget.BuRouteBar;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.GenerallyHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public interface RouteMaster {

	/**
	 * Told when a route has been drawn and when the route bar is closed.
	 */
	static interface RouteLineListenser{
		public void onStartDrawRouteLine(Point beginPoint,Point endPoint);
		public void onClose();
	}
	
	public static class RouteViewHolder{ 
		Button traffic_my_road;
		MochaMapView mapView;
		BuRouteBar my_route_bar;
	}
	
	public static class RouteLogic extends UILogic<PtaActivity, RouteViewHolder> implements PtaUI{
		
		static final String TAG = RouteLogic.class.getName();
		GraphicsLayer graphicsLayer;
		/**
		 * Graphic ids returned by GisHolder.drawLine: lineMainId for the solid road line and
		 * markMainId for the dashed line that also reaches the begin and end points.
		 */
		private int lineMainId = -1;
		private int markMainId = -100;
		RouteLineListenser routeLineListenser;
		/**
		 * Road ids of the route currently drawn, queried by isInRouteLines and emptied when the
		 * bar closes or a new route is drawn.
		 */
		HashSet<String> routeLineIds = new HashSet<String>();
		
		RouteLogic(PtaActivity mActivity,
				RouteLineListenser routeLineListenser) {
			super(mActivity, new RouteViewHolder());
			this.routeLineListenser = routeLineListenser;
		}
		
		public void setRouteLineListenser(RouteLineListenser routeLineListenser) {
			this.routeLineListenser = routeLineListenser;
		}
		
		/**
		 * Returns a picked location and its address to the calling activity under the keys "loc"
		 * and "address" with RESULT_OK, then finishes this activity.
		 */
		public static void setResult(PtaActivity activity,com.drarazo.pta.Protocol.Navigation.Point loc,String address){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("loc", loc);
			bundle.putString("address", address);
			intent.putExtras(bundle);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		
		/**
		 * Same pattern as above, but returns a start and an end point under the keys "start" and
		 * "end".
		 */
		public static void setResult(PtaActivity activity,com.drarazo.pta.Protocol.Navigation.Point start,com.drarazo.pta.Protocol.Navigation.Point end){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("start", start);
			bundle.putSerializable("end", end);
			intent.putExtras(bundle);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		
		public void doRoutePlan(final com.drarazo.pta.Protocol.Navigation.Point beginPoint,final com.drarazo.pta.Protocol.Navigation.Point endPoint){

			// The loading state is dismissed either in programRouteFailed or at the end of the
			// success branch.
			mActivity.showLoading();

			new NavigationRouteProgramHandler(new INavigationRouteProgramView() {
				
				@Override
				public void programRouteSuccess(RouterInformation route,String json) {
					// A negative length counts as failure; passing -1 makes the failure handler
					// log the length message instead of the generic one.
					if(route.getLength() < 0){
						programRouteFailed(-1);
					}else{
						drawRouteLine(new com.esri.core.geometry.Point(beginPoint.getX(), beginPoint.getY()),
								 new com.esri.core.geometry.Point(endPoint.getX(),endPoint.getY()),route);
				        
						MyRouteInfo myRouteInfo = new MyRouteInfo();
				        myRouteInfo.setId(GenerallyHolder.nextSerialNumber());
				        myRouteInfo.setCuid(mActivity.cuid);
				        
				        RoadInformation startRoad = new RoadInformation();
				        RoadInformation endRoad = new RoadInformation();
				        
				        // If the route has no roads, the start and end records stay as new, empty
				        // RoadInformation objects.
				        int roadSize = route.getRoads().size();
				        if(roadSize > 0){
				        	 startRoad = route.getRoads().get(0);
						     endRoad = route.getRoads().get(roadSize-1);
				        }
					   
					     // These inserts change the route's own road lists after they have been
					     // drawn. With a single road, both points go into the same list, which
					     // then starts with endPoint and then beginPoint.
					     startRoad.getPoints().add(0,beginPoint);
					     endRoad.getPoints().add(0,endPoint);
					    
					     myRouteInfo.setStart(startRoad);
					     myRouteInfo.setEnd(endRoad);
					     myRouteInfo.setLength(route.getLength());
					     myRouteInfo.setTime(route.getTime());
					     myRouteInfo.setRouteJson(json);
					     
					     // Persists the route, including the raw JSON, so it can be looked up
					     // later.
					     MyRouteInfoHolder.saveOrUpdate(myRouteInfo);
					     
					     mActivity.dismissLoading();
					}
				}
				
				@Override
				public void programRouteFailed(int eror) {
					mActivity.dismissLoading();
					mViewHolder.my_route_bar.show("暂未找见合适路径");
					if(eror == -1){
						PtaDebug.e(TAG,"路径长度为-1:"+eror);
					}else{
						PtaDebug.e(TAG,"获取失败:"+eror);
					}
				}
			},mActivity.getMainLooper()
			).programRouteByGPS(beginPoint,endPoint);
			
		}
		
		public boolean isInRouteLines(String routeId){
			boolean has = false;
			if(routeLineIds.contains(routeId)){
				has = true;
			}
			return has;
		}
		
		public boolean isShowRouteBar(){
			return mViewHolder.my_route_bar.isShow();
		}
		
		/**
		 * Clears every graphic and the id set, then flattens all road points into one list. A
		 * road's id is added once per point, and the set keeps one copy.
		 */
		public void drawRouteLine(final Point start,final Point end,final RouterInformation route){  
			clearAllMark();
			routeLineIds.clear();
			final List<Point> points = new ArrayList<Point>();
			for(RoadInformation road:route.getRoads()){
				for(com.drarazo.pta.Protocol.Navigation.Point p:road.getPoints()){
					points.add(new Point(p.x, p.y));
					routeLineIds.add(road.getId());
				}
			}
			
			if(!points.isEmpty() && points.size() > 0){
				// Any earlier line graphics are removed by id before the two new lines are drawn.
				graphicsLayer.removeGraphic(lineMainId);
    			graphicsLayer.removeGraphic(markMainId);
				// The dashed line runs from start through all road points to end, and its id is
				// used below to zoom the map. The solid line covers only the road points.
				int base = GisHolder.drawLine(new GraphicsAddMaster.GraphicsAddListener() {
					
					@Override
					public int getColor() {
						return mActivity.getResources().getColor(R.color.blue_color);
					}
					
					@Override
					public GisHolder.MarkerSymbolType getMarkerSymbolType() {
						return GisHolder.MarkerSymbolType.SIMPLE_LINE;
					}
					
					@Override
					public com.esri.android.map.GraphicsLayer getGraphicsLayer() {
						return graphicsLayer;
					}
					
					@Override
					public List<Point> dataPoints() {
						 // Copied so that adding start and end does not lengthen the list that the
						 // solid line uses.
						 List<Point> siList = new ArrayList<Point>(points);
						 siList.add(0, start);
						 siList.add(end);
						 return siList;
					}
				},SimpleLineSymbol.STYLE.DASHDOT,true);
				markMainId = base;
					
				lineMainId = GisHolder.drawLine(new GraphicsAddMaster.GraphicsAddListener() {
					
					@Override
					public int getColor() {
						return mActivity.getResources().getColor(R.color.blue_color);
					}
					
					@Override
					public GisHolder.MarkerSymbolType getMarkerSymbolType() {
						return GisHolder.MarkerSymbolType.SIMPLE_LINE;
					}
					
					@Override
					public com.esri.android.map.GraphicsLayer getGraphicsLayer() {
						return graphicsLayer;
					}
					
					@Override
					public List<Point> dataPoints() {
						 return points;
					}
				},SimpleLineSymbol.STYLE.SOLID,true);
			}
			
			// Zooms the map to the dashed line's geometry with a padding of 100. No zoom happens
			// if the layer has no graphic with that id.
			Graphic selectGraphic = getGraphicLayer().getGraphic(markMainId);
			
			if(selectGraphic != null){
				mViewHolder.mapView.setExtent(selectGraphic.getGeometry() , 100);
			}
	        
			// The bar is shown even when the route had no points and no line was drawn.
			showRouteBar(route);
			
			if(routeLineListenser != null){
				routeLineListenser.onStartDrawRouteLine(start, end);
			}
		}
		
		/**
		 * Only ids present in the layer are removed. Does nothing if the layer reports no ids or
		 * the list is null.
		 */
		public void removeGraphic(List<Integer> ids){
			if (graphicsLayer.getGraphicIDs() == null || ids == null) {
				return;
			}
			for(int id:graphicsLayer.getGraphicIDs()){
				for(int d_id:ids){
					if(id == d_id){
						graphicsLayer.removeGraphic(d_id);
					}
				}
			}
		}
		
		public void clearAllMark(){
			getGraphicLayer().removeAll();
		}
		
		/**
		 * Created lazily and added to the map once; this needs mapView, so it must be called after
		 * initUI binds it.
		 */
		final GraphicsLayer getGraphicLayer(){
			if (graphicsLayer == null) {
				graphicsLayer = new GraphicsLayer();
				mViewHolder.mapView.addLayer(graphicsLayer);
			}
			return graphicsLayer;
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.traffic_my_road = (Button) mActivity.findViewById(R.id.traffic_my_road);
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			mViewHolder.my_route_bar = (BuRouteBar) mActivity.findViewById(R.id.my_route_bar);
			// The bar starts hidden; showing and closing it also toggles the selected state of the
			// my-road button.
			mViewHolder.my_route_bar.dismiss();
			mViewHolder.my_route_bar.setBuRouteListener(new BuRouteBar.BuRouteListener() {
				
				@Override
				public void onShow() {
					mViewHolder.traffic_my_road.setSelected(true);
				}
				
				@Override
				public void onClose() {
					// Closing the bar drops the drawn route completely: its ids, all graphics, and
					// then the listener is told.
					mViewHolder.traffic_my_road.setSelected(false);
					routeLineIds.clear();
					clearAllMark();
					if(routeLineListenser != null){
						routeLineListenser.onClose();
					}
				}
			});
			// Makes sure the layer exists before drawRouteLine reads the field.
			getGraphicLayer();
		}
		
		private void showRouteBar(final RouterInformation route){
			mViewHolder.my_route_bar.show(GisHolder.getRouteDes(route.getTime(), route.getLength()));
		}
		
		/**
		 * Picks the graphic at a screen position. Only graphics whose "flag" attribute converts to
		 * CAN_SELECT_TO_SET open the long-press popup at that map point; a flag that fails to
		 * convert is logged.
		 */
		public void showMarkPoiSelect(final float xScreen, final float yScreen,final MapLongPressMaster.MapLongPressLogic mapLongPressLogic){
			GisHolder.selectGraphic(xScreen, yScreen, new GraphicsSelectMaster.GraphicsSelectListener() {

				@Override
				public MochaMapView getMochaMapView() {
					return mViewHolder.mapView;
				}

				@Override
				public GraphicsLayer getGraphicsLayer() {
					return getGraphicLayer();
				}

				@Override
				public void callBack(float xScreen, float yScreen,
						Graphic graphic) {
					Object object = graphic.getAttributeValue("flag");
					if(object != null){
						try {
							MarkPoiType markPoiType = MarkPoiType.valueBy(Integer.valueOf(object.toString()));
							if(markPoiType.index == MarkPoiType.CAN_SELECT_TO_SET.index){
								Point tempPoint =	mViewHolder.mapView.toMapPoint(xScreen, yScreen);
								mapLongPressLogic.showPopupWindow(tempPoint,false,"");
							}
						} catch (Exception e) {
							PtaDebug.e(TAG,"poi点标注类型转换异常",e);
						}
						
					}
				}
			});
		}
		
	}
	
}
