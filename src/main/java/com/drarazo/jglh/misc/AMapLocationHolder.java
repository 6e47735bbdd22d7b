/*
 * Wraps a location source that is created in startUpdateLocation and discarded in
 * stopUpdateLocation, with one internal listener registered under TAG. Each AMap fix updates
 * lastPoint, lastLocation, bearing and an OrientEstimator, and is then forwarded to every listener
 * registered by name. Plain Location and provider callbacks are forwarded unchanged. Reverse
 * geocoding, throttled in checkAndUpdateAddressOnce, stores the address and road map and notifies
 * the address listeners. The address getters and listener registration synchronize on the holder,
 * which the geocode callback also locks.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.traffic.common.TrafficMapView;

import java.util.HashMap;
import java.util.List;

public class AMapLocationHolder {

	public static String TAG=AMapLocationHolder.class.getSimpleName();

	private AMapLocationerTypeS aMapLocationer;
	private AMapLocation lastLocation;
	private float bearing;
	private Point lastPoint ;
	private Context context;
	/**
	 * Listeners are keyed by name, so adding a listener under an existing name replaces the
	 * earlier one.
	 */
	private  HashMap<String,AMapLocationListener> aMapLocationListenerMap;
	private  HashMap<String,AddressListener> addressListenerMap;
	private AMapLocationListener aMapListener;
	
	/**
	 * Guards start and stop so that repeated calls do nothing until the state flips.
	 */
	private boolean isStart=false;
	
	private HashMap<String, String> roadMap=null;
	private RegeocodeAddress regAddress=null;
	/**
	 * When false, fixes still update the cached state but are not forwarded to
	 * aMapLocationListenerMap.
	 */
	private boolean isBroadCastLocation=true;
	
	private OrientEstimator orientEstimator;
	
	
	
	public AMapLocationHolder(Context _context){
		init(_context);
	}
	
	
	
	public AMapLocationHolder(Context _context,Point point) {
		super();
		init(_context);
		// Runs after init, so the given point replaces the one init loaded from SystemParamHolder.
		this.lastPoint = point;
	}
	
	

	public AMapLocation getLastLocation() {
		return lastLocation;
	}

	public  synchronized float getBearing() {
		return bearing;
	}

	protected synchronized void clearLastLocateInfo(){
		this.lastLocation=null;
		this.regAddress=null;
		// roadMap is cleared in place, while the geocode callback replaces it with a new map.
		this.roadMap.clear();
	}
	
	/**
	 * 
	 * @return 一般不能为空，
	 * 在实际调试过程中返回值经常发生变化为null，也不报告错误，
	 * 调用代码时应该注意。 
	 */
	public synchronized RegeocodeAddress getRegAddress() {
		return regAddress;
	}



	public synchronized void setBroadCastLocation(boolean val) {
		this.isBroadCastLocation =val;
	}
	
	
	/**
	 * Passes the same object to each listener in HashMap iteration order, which is not fixed.
	 */
	protected void triggerBroadCast(AMapLocation loc){
		for(AMapLocationListener listener : aMapLocationListenerMap.values())
			listener.onLocationChanged(loc);
	}
	public void triggerBroadCastByLastLocation(){
		if(lastLocation!=null)
			triggerBroadCast(lastLocation);
	}
	
	
	
	public synchronized HashMap<String, String> getRoadMap() {
		return roadMap;
	}

	public synchronized String[] getCurrentFirstRoadInfo(){
		// Returns {road id, road name} for the first road, or two empty strings when no address or
		// no roads are known.
		String []info={"",""};
		RegeocodeRoad road=getCurrentFirstRoad();
		if(road!=null){
			info[0]=road.getId();
			info[1]=road.getName();
		}
		return info;
	}


	public synchronized RegeocodeRoad getCurrentFirstRoad(){
		RegeocodeRoad road=null;
		if(regAddress!=null){
			List<RegeocodeRoad> roads = regAddress.getRoads();
			if(roads!=null && roads.size()>0)
				road=regAddress.getRoads().get(0);
		}
		return road;
	}
	


	public Point getLastPoint() {
		return lastPoint;
	}
	
	
	
	void init(Context _context){
		this.context=_context;
		aMapLocationListenerMap=new HashMap<String, AMapLocationListener>();
		addressListenerMap=new HashMap<String, AddressListener>();
		roadMap=new HashMap<String, String>();
		lastPoint=SystemParamHolder.getLasterPointer();
		orientEstimator=new OrientEstimator();
		
		aMapListener=new AMapLocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				for(AMapLocationListener listener : aMapLocationListenerMap.values())
					listener.onLocationChanged(location);
			}
			@Override
			public void onProviderDisabled(String provider) {
				for(AMapLocationListener listener : aMapLocationListenerMap.values())
					listener.onProviderDisabled(provider);
			}
			@Override
			public void onProviderEnabled(String provider) {
				for(AMapLocationListener listener : aMapLocationListenerMap.values())
					listener.onProviderEnabled(provider);
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				for(AMapLocationListener listener : aMapLocationListenerMap.values())
					listener.onStatusChanged(provider, status, extras);
			}
			@Override
			public void onLocationChanged(AMapLocation loc) {
				DebugHelper.d(TAG, "location updated " + loc);
				// State is updated before forwarding, so a listener that calls getLastPoint or
				// getBearing sees this fix.
				lastPoint=new Point(loc.getLongitude(),loc.getLatitude());
				lastLocation=loc;
				bearing=loc.getBearing();
				orientEstimator.addPoint(new Point(loc.getLongitude(),loc.getLatitude()));
				// Stores the newest point, which init reads back through getLasterPointer.
				SystemParamHolder.setLasterPointer(lastPoint);
				if(isBroadCastLocation)
					triggerBroadCast(loc);
			}
		};
	}



	public synchronized void addAMapLocationListener(String name,AMapLocationListener listener)
	{
		aMapLocationListenerMap.put(name, listener);
	}
	public synchronized void removeAMapLocationListener(String name)
	{
		aMapLocationListenerMap.remove(name);
	}
	
	
	public synchronized void addAddressListener(String name,AddressListener listener)
	{
		addressListenerMap.put(name, listener);
	}
	
	public synchronized void removeAddressListener(String name)
	{
		addressListenerMap.remove(name);
	}
	
	
	public void stopUpdateLocation(){
		if(isStart){
			isStart=false;
			if(aMapLocationer!=null){
				aMapLocationer.stopUpdateLocation();
				aMapLocationer.removeAMapLocationListener(TAG);
				aMapLocationer=null;
			}
			clearLastLocateInfo();
		}
	}
	
	public void startUpdateLocation() {
		if(!isStart){
			isStart=true;
			// Usually null here because stop clears it; otherwise the old source is stopped and
			// detached before a new one is built.
			if(aMapLocationer!=null){
				aMapLocationer.stopUpdateLocation();
				aMapLocationer.removeAMapLocationListener(TAG);
				aMapLocationer=null;
			}
			aMapLocationer=new AMapLocationerTypeS(context);
			aMapLocationer.addAMapLocationListener(TAG, aMapListener);
			aMapLocationer.startUpdateLocation();
		}
	}
	
	
	/**
	 * Reaches only the current source, so state listeners added before startUpdateLocation, or
	 * before a restart, are not carried to the new source.
	 */
	public synchronized void addAMapLocationStateListener(String name,AMapLocationerStateListener listener)
	{
		if(aMapLocationer!=null)
			aMapLocationer.addAMapLocationStateListener(name, listener);
	}
	public synchronized void removeAMapLocationStateListener(String name)
	{
		if(aMapLocationer!=null)
			aMapLocationer.removeAMapLocationStateListener(name);
	}

	
	
	public static int ADDRESS_UPDATE_INTERVAL=3000;
	private long lastAddressUpdateTime=0;
	public void checkAndUpdateAddressOnce(Point point) {
		// The time is stored before the query starts, so a failed or empty result still blocks
		// another query for ADDRESS_UPDATE_INTERVAL ms. Example: calls at 0, 1000 and 3000 ms
		// query only at 0 and 3000.
		if(System.currentTimeMillis()-lastAddressUpdateTime>=ADDRESS_UPDATE_INTERVAL){
			lastAddressUpdateTime=System.currentTimeMillis();
			final AMapLocationHolder holder=this;
			TrafficMapView.startQueryLatLng(context, TrafficMapView.point2LatLng(point),new GeocodeSearch.OnGeocodeSearchListener() {
			    @Override
			    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			    	DebugHelper.d(TAG, "Address updated rCode="+rCode);
			    	// Only rCode 0 with a formatted address is used; any other result leaves the
			    	// previous address and road map in place.
			    	if(rCode==0)
					    if(result!= null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
					    	// Locks the holder so that the address, the road map and the listener
					    	// notification change together with respect to the synchronized
					    	// getters.
					    	synchronized (holder) {
				    			regAddress=result.getRegeocodeAddress();
				    			roadMap=TrafficMapView.getRoadName2IdMap(regAddress);
				    			DebugHelper.d(TAG, "get RoadMap "+String.valueOf(roadMap));
				    			for(AddressListener al : addressListenerMap.values())
				    						al.onAddressChange(holder);
					    	}
					    }
			    }
			    @Override
			    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
				}
			  
			}, 200.0F);
		}
	}
	
	
	public synchronized String[] getAddressList(){
		String [] addressList=null;
		if(regAddress==null)
			addressList=null;
		else{
			List<RegeocodeRoad> roadList=regAddress.getRoads();
			// Holds one entry per road, in the order getRoads returns them; the result is null
			// while no address is known.
			addressList=new String[roadList.size()];
			for(int i=0;i<roadList.size();i++){
				RegeocodeRoad r=roadList.get(i);
				addressList[i]=r.getName();
			}
		}
		return addressList;
	}
	
	public synchronized String getCurrentDirectionText() {
		
		// Uses the bearing reported with the last fix, whereas getEstimateDirectionText uses
		// orientEstimator, which is fed the received positions.
		return GisHolder.getDirectionText(bearing);
	}


	
	public synchronized String getEstimateDirectionText() {
		return GisHolder.getDirectionText(orientEstimator.getOrient());
	}



	public double getEstimateOrient() {
		return orientEstimator.getOrient();
	}
	
	


	public interface AddressListener{
		public void onAddressChange(AMapLocationHolder holder);
	}

}
