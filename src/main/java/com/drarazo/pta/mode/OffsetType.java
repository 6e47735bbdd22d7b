/*
 * Two coordinate systems, map-offset and raw GPS, indexed 0 and 1.
 */
package com.drarazo.pta.mode;

public enum OffsetType {
	/**百度地图坐标*/
	MAP(0) ,
	GPS(1);/**真实GPS坐标*/
	public int index ;
	private OffsetType(int index){
		this.index = index ;
	}
}
