/*
 * Wraps a map fragment with helpers for lifecycle forwarding, camera control, coordinate
 * conversion and reverse geocoding. Positions are held as Point values whose x is longitude and y
 * is latitude. The static converters move between these, library LatLng and LatLonPoint values,
 * and screen pixels. Camera changes rebuild the current camera position with one field changed and
 * animate to it, so the other fields are kept. Zoom can be picked on a scale of 16 equal steps
 * between the map's maximum and minimum zoom.
 */
package com.drarazo.jglh.traffic.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.misc.SystemParamHolder;
import com.drarazo.protocol.traffic.TrafficMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrafficMapView { 
	
	private SupportMapFragment mapFragment ;
	
	/**
	 * Number of equal steps the map's zoom range is split into by getZoomByLevel and
	 * zoomCameraDelta.
	 */
	private final int ZOOM_LEVEL_COUNT = 16 ;  
	
	private int type = 17 ;
	
	/**
	 * Getter and setter share the instance lock; nothing else in this class reads the value.
	 */
	public synchronized  int getType() {
		return type;
	}

	public synchronized void setType(int type) {
		this.type = type;
	}
	
	public TrafficMapView(SupportMapFragment fragment) {
		this.mapFragment = fragment ; 
	}
	
	/**
	 * These lifecycle methods pass each call unchanged to the wrapped fragment.
	 */
	public void onCreate(Bundle savedInstanceState){
		this.mapFragment.onCreate(savedInstanceState);
	}

	public void onResume(){
		this.mapFragment.onResume();
	}

	public void onPause(){
		this.mapFragment.onPause();
	}

	public void onSaveInstanceState(Bundle outState){
		this.mapFragment.onSaveInstanceState(outState);
	}

	public void onDestroyView(){
		this.mapFragment.onDestroyView();
	}
	
	public void onDestroy(){
		this.mapFragment.onDestroy();
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		this.mapFragment.onActivityCreated(savedInstanceState);
	}
	
	public SupportMapFragment getMapFragment() {
		return mapFragment;
	}
	
	public void hide() {
		// Needs the fragment's view to exist; getView returns null before the view is created and
		// after it is destroyed.
		this.mapFragment.getView().setVisibility(View.GONE) ;
	}
	
	public void show() {
		this.mapFragment.getView().setVisibility(View.VISIBLE);
	}
	
	public static AMapOptions getDefaultAMapOptions(){
		CameraPosition.Builder cpb = new CameraPosition.Builder() ;
		// The camera starts at the last stored position, at zoom 15, facing north, with rotation
		// gestures, compass and zoom buttons turned off.
		Point lastP = SystemParamHolder.getLasterPointer() ;
		cpb.target(point2LatLng(lastP)).zoom(15f).bearing(0); 
		
		AMapOptions amo = new AMapOptions();
		amo.camera(cpb.build()) ;
		amo.rotateGesturesEnabled(false) ;
		amo.compassEnabled(false) ;
		amo.zoomControlsEnabled(false) ;
		return amo ;
	}
	
	public static AMapOptions getDefaultAMapOptionsHighway(){
		CameraPosition.Builder cpb = new CameraPosition.Builder() ;
		Point lastP = SystemParamHolder.getLasterPointer() ;
		// The highway variant starts wider, at zoom 7, and leaves rotation gestures at the library
		// default.
		cpb.target(point2LatLng(lastP)).zoom(7f).bearing(0); 
		
		AMapOptions amo = new AMapOptions();
		amo.camera(cpb.build()) ;
		amo.compassEnabled(false) ;
		amo.zoomControlsEnabled(false) ;
		return amo ;
	}
	
	public static TrafficMapView findViewById(FragmentActivity activity ,int map_id){
		LocationManagerProxy.getInstance(activity);
		// The id must name a map fragment in the activity, since the result is cast to one.
		SupportMapFragment sfragment = (SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(map_id);
		TrafficMapView mapView = new TrafficMapView(sfragment) ;
		return mapView ;
	}
	
	public AMap getMap() {
		return mapFragment.getMap();
	}
	
	public View getView() {
		return mapFragment.getView();
	}
	
	public static LatLng point2LatLng(Point p){
		// Point y goes to latitude and x to longitude, so a Point (116.4, 39.9) becomes
		// LatLng(39.9, 116.4).
		return new LatLng(p.getY(),p.getX()) ; 
	}
	
	public static LatLng aMap2LatLng(AMapLocation loc) {
		return new LatLng(loc.getLatitude(),loc.getLongitude());
	}
	
	public static Point aMap2Point(AMapLocation loc) {
		// A null location gives a null Point rather than failing.
		return loc == null ? null : latlng2Point(aMap2LatLng(loc));
	}
	
	public static LatLonPoint point2LatLngPoint(Point p){
		LatLng latLng = point2LatLng(p) ;
		return new LatLonPoint(latLng.latitude, latLng.longitude) ;
	}
	
	public static Point latlng2Point(LatLng latlng){
		return new Point(latlng.longitude,latlng.latitude) ;
		}
	
	public static Point toScreenPoint(TrafficMapView mapView , LatLng latlng) {
		Projection prj = mapView.getMap().getProjection() ;
		// Projects with the camera as it is now, so the result changes after any pan or zoom.
		android.graphics.Point p = prj.toScreenLocation(latlng) ;
		return new  Point(p.x,p.y);
	}
	
	public static Point toScreenPoint(TrafficMapView mapView , Point  latlngPoint) {
		return toScreenPoint(mapView, point2LatLng(latlngPoint)) ;
	}
	
	public Point getMapViewCenterLatLng(){
		return latlng2Point( getMap().getCameraPosition().target ) ;
	}
	
	public float getZoom(){
		return  getMap().getCameraPosition().zoom ; 
	}
	
	public void moveCamera(Point p){
		moveCamera( point2LatLng(p) ) ;
	}
	
	public void moveCamera(AMapLocation alocation){
		LatLng aLatlng = new LatLng(alocation.getLatitude(),alocation.getLongitude()) ;
		moveCamera(aLatlng) ;
	}
	
	public void moveCameraAndZoom(LatLng latLng ,Float zoom){
		AMap aMap = getMap() ; 
		// Starting from the current position keeps bearing and tilt; a null zoom also keeps the
		// current zoom.
		CameraPosition.Builder cpb  = new CameraPosition.Builder(aMap.getCameraPosition()) ;
		cpb.target(latLng) ;
		if(zoom != null){
			cpb.zoom(zoom) ;
		}
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cpb.build()));
	}
	
	public void moveCamera(LatLng latLng) {
		moveCameraAndZoom(latLng, null) ;
	}

	public Float getZoomByLevel(int level){
		// Levels are clamped to 0..16, so level 0 gives the maximum zoom and level 16 the minimum.
		if(level < 0) {
			level = 0 ;
		}else if(level > ZOOM_LEVEL_COUNT){  
			level = ZOOM_LEVEL_COUNT ; 
		}
		
		AMap aMap = getMap() ; 
		float z_max =  aMap.getMaxZoomLevel() ;
		float z_min =  aMap.getMinZoomLevel() ;
		// With a maximum of 20 and a minimum of 4, each level is 1, so level 5 gives 15 and level
		// 8 gives 12.
		float zoom_per_level = (z_max - z_min) / ZOOM_LEVEL_COUNT ;
		return (z_max - level * zoom_per_level) ;
	}
	
	public Float getDefaultZoom(){
		return  getZoomByLevel(5) ;
	}
	
	public Float getDefaultZoomHighway(){
		return  getZoomByLevel(8) ;
	}
	
	public void zoomCamera(float zoom ){
		AMap aMap = getMap() ;
		CameraPosition cpos = aMap.getCameraPosition() ;
		CameraPosition.Builder cpb  = new CameraPosition.Builder(cpos) ;
		cpb.zoom(zoom) ;
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cpb.build()));
	}
	
	// 按级别增量缩放，zoom_delta 为正放大，为负缩小
	public void zoomCameraDelta(float zoom_delta ){
		AMap aMap = getMap() ;
		float z_max =  aMap.getMaxZoomLevel() ;
		float z_min =  aMap.getMinZoomLevel() ;
		float zoom_per_level = (z_max - z_min) / ZOOM_LEVEL_COUNT ;
		
		// The delta counts in the same step size, but a positive delta raises the zoom value, the
		// opposite direction to getZoomByLevel; with 1 per step and zoom 15, a delta of -2 gives
		// 13.
		float zoom = aMap.getCameraPosition().zoom + zoom_delta * zoom_per_level ;
		zoomCamera( zoom ) ;
	}
	
	/**
	 * 获取旋转角度
	 */
	public float getRotationAngle(){
		AMap aMap = getMap() ;
		CameraPosition cpos = aMap.getCameraPosition() ;
		return cpos.bearing ; // 旋转角度
	}
	
	/**
	 * 设置旋转角度
	 */
	public void setRotationAngle(float angle){
		AMap aMap = getMap() ;
		CameraPosition cpos = aMap.getCameraPosition() ;
		CameraPosition.Builder cpb  = new CameraPosition.Builder(cpos) ;
		cpb.bearing(angle) ;
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cpb.build()));
	}
	
	public boolean isLimitResolution(){
		AMap aMap = getMap() ;
		CameraPosition cpos =  aMap.getCameraPosition() ;
		// Uses exact float comparison, so this is true only when the zoom equals the minimum
		// exactly.
		return cpos.zoom == aMap.getMinZoomLevel() ;
	} 
	
	public LatLngBounds getLatLngBounds() {
		AMap aMap = getMap() ;
		// The bounds come from the visible region as currently projected.
		VisibleRegion vr = aMap.getProjection().getVisibleRegion() ;
		LatLngBounds latLngBounds = vr.latLngBounds ; 
		return latLngBounds ;
	}
	
	
	public void hideAllCallOut(){
		AMap aMap = getMap() ;
		// Only markers the map reports as on screen are covered.
		for(Marker marker :  aMap.getMapScreenMarkers()){
			marker.hideInfoWindow();
		}
	}

	/**获取经纬度*/
	public static LatLng extractLatLng(TrafficMessage info) {
		return point2LatLng( extractPoint(info) ) ;
	}
	
	/**获取坐标点*/
	public static Point extractPoint(TrafficMessage info) {
		// Needs the message to carry a road with a coordinate; x and y are copied as they are.
		return new Point(info.getRoad().getCoordinate().getX() ,info.getRoad().getCoordinate().getY()) ;
	}
	
	public static void startQueryLatLng(Context context ,LatLng latLng ,GeocodeSearch.OnGeocodeSearchListener listener ,float range){
		try {
			GeocodeSearch geocoderSearch = new GeocodeSearch(context);
			geocoderSearch.setOnGeocodeSearchListener(listener);
			// The range is the search radius around the point. Results arrive later through the
			// listener; an exception while setting up the query is dropped without notifying it.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,
					latLng.longitude), range,
					"autonavi" );
			geocoderSearch.getFromLocationAsyn(query);
		} catch (Exception e) { }
	}

	public static String formatAddressRoad( List<RegeocodeRoad> road_list){
		StringBuilder sb = new StringBuilder() ;
		if (road_list.size() > 0) {
			// The separator stays empty, so names are joined directly: roads A and B give "AB",
			// and an empty list gives "".
			String prep ="" ;
			for(RegeocodeRoad road :  road_list){
				sb.append(prep);
				sb.append(road.getName());
			}
		}
		return sb.toString() ;
	}
	
	public static HashMap<String, String> getRoadName2IdMap(RegeocodeAddress address) {
		HashMap<String, String> roadMap = new HashMap<String, String>();
		
		List<RegeocodeRoad> roadList = address.getRoads();
		for(RegeocodeRoad rgroad: roadList) {
			// A repeated road name keeps the id of its last occurrence.
			roadMap.put(rgroad.getName(), rgroad.getId());
		}
		
		return roadMap;
	}
	
	/**
	 * 格式化地址
	 */
	public static String formatAddress(RegeocodeAddress address) {
		// A null address gives null.
		if (address != null) {
			List<RegeocodeRoad> road_list = address.getRoads();
			StringBuilder sb = new StringBuilder() ;
			if (road_list.size() > 0) {
				int count = 0 ;
				for(RegeocodeRoad road :  road_list){
					sb.append(road.getName());
					// Stops after the second name, so roads A, B, C give "AB". With no roads, the
					// formatted address is used instead, or null if that is null too.
					if(++count > 1) break ;
				}
			}else{
				if(address.getFormatAddress() == null) return null ;
				sb.append(address.getFormatAddress());
			}
			 return  sb.toString() ;
		}
		return null ;
	}

	/** 抽取地址列表 */
	public static ArrayList<String> extractAddressList(List<RegeocodeRoad> roadList) {
		ArrayList<String> addressList = new ArrayList<String>();
		// Names are kept in road order, one per road, repeats included.
		for(RegeocodeRoad road: roadList) {
			addressList.add(road.getName());
		}
		return addressList;
	}
}
