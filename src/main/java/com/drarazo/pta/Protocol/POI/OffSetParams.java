/*
 * Two coordinate modes, each carrying a fixed integer index, 0 or 1.
 */
package com.drarazo.pta.Protocol.POI;

/**
 * 控制是否偏移
 *
 */
public enum OffSetParams {
	OFFSETTED_DATA(0),	 // 偏移
	
	NO_OFFSET_DATA(1);	 //真实坐标; 
	
	public int index ;
	
	OffSetParams(int index){
		this.index = index;
	}

}
