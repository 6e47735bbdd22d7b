/*
 * Wraps either a saved route or a point of interest so both can share one list, tagging which one
 * it holds through ObjType, with a search timestamp alongside.
 */
package com.drarazo.pta.mode;

import com.drarazo.pta.Protocol.POI.POIInformation;

public class RoutePoiInfo{
	/**
	 * Both payloads start as freshly built empty objects, so the one not chosen by the constructor
	 * is an empty placeholder rather than null.
	 */
	private MyRouteInfo myRouteInfo = new MyRouteInfo() ; 
	
	private POIInformation poi = new POIInformation() ;
	
	private ObjType type ;

	public RoutePoiInfo(POIInformation poi) {
		super();
		this.type = ObjType.POI;
		this.poi = poi;
	}

	public RoutePoiInfo(MyRouteInfo myRouteInfo) {
		super();
		this.type = ObjType.ROUTE ;
		this.myRouteInfo = myRouteInfo;
	}
	
	/**
	 * Sets only the tag, leaving both payloads at their empty defaults.
	 */
	public RoutePoiInfo(ObjType type) {
		super();
		this.type = type ;
	}

	public ObjType getType() {
		return type;
	}

	public MyRouteInfo getMyRouteInfo() {
		return myRouteInfo;
	}

	/**
	 * Setters never change type, so filling the payload of the other kind leaves the tag as the
	 * constructor set it.
	 */
	public void setMyRouteInfo(MyRouteInfo myRouteInfo) {
		this.myRouteInfo = myRouteInfo;
	}

	public POIInformation getPoi() {
		return poi;
	}

	public void setPoi(POIInformation poi) {
		this.poi = poi;
	}
	
	/**
	 * Defaults to 0 until set; the class stores it without reading it.
	 */
	private long  searchTime ;
	
	public long getSearchTime() {
		return searchTime;
	}
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

	
	public enum ObjType {
		ROUTE ,POI ;
	}

}
