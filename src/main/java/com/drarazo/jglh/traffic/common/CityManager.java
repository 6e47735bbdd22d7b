/*
 * Keeps the city list fetched by a sync handler and the city the user is in now. init starts an
 * asynchronous sync that sets the list, or clears it on failure. Until the list arrives, point
 * lookups find no city and the current city stays null.
 */
package com.drarazo.jglh.traffic.common;

import com.drarazo.jglh.location.Point;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.traffic.CityInformation;
import com.drarazo.protocol.traffic.CityInformationSyncHandler;

import java.util.List;

public class CityManager {
	
	List<CityInformation> cityList ;
	
	CityInformation curCity ;
	
	public void init() {
		new CityInformationSyncHandler(new CommonGeneralListener<List<CityInformation>>(){
			@Override
			public void onSuccess(int flag, String message, List<CityInformation> res) {
				cityList = res ;
			}
			@Override
			public void onFailed(int errorcode, String msg) {
				cityList = null ;
			}
		}).sync() ;
	}
	
	/** 当前城市包含该点时返回true，否则按该点重新确定当前城市 */
	public boolean checkAndUpdateCity(Point p) {
		// Returns true only when a current city is set and contains p. With no current city, it
		// returns false and sets the city from p.
		boolean isInCurCity = true ;
		if(this.curCity != null){
			// When the point has left the current city, the city is looked up again. It becomes
			// null if no listed city contains the point, so the next call searches again.
			if(isInCity(curCity, p))return isInCurCity ;
			this.curCity = point2City(p) ;
			return (!isInCurCity );
		}
		this.curCity = point2City(p) ;
		return (!isInCurCity );
	}
	
	/**
	 * Bounds are inclusive and top is the smaller y. For left 100, right 110, top 20, bottom 30,
	 * the point (110, 25) counts as inside.
	 */
	public static boolean isInCity(CityInformation ci ,Point p){
		return (ci.left <= p.x && p.x <= ci.right)
			&& (ci.top <= p.y && p.y <= ci.bottom);
	}
	
	private CityInformation point2City(Point p) {
		// Where rectangles overlap, the first matching city in list order wins.
		if(this.cityList != null){
			for(CityInformation ci: cityList)
				if(isInCity(ci,p)) return ci ;
		}
		return null ;
	}

}
