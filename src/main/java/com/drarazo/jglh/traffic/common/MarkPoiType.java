/*
 * Kinds of map marker, each tagged with a fixed int index, with a lookup from an index back to its
 * kind.
 */
package com.drarazo.jglh.traffic.common;

public enum MarkPoiType {
	NULL(-1),				// 空
	TRAFFIC_MUTIL_MESSAGE(0),	// 群消息
	TRAFFIC_SIGLE_MESSAGE(1),	// 单个消息
	ROUTE_START(2),			// 出发地
	ROUTE_END(3),			// 目的地
	CAN_SELECT_TO_SET(4);		// 为选择设置 
	
	public int index ;
	
	private MarkPoiType(int index){
		this.index = index ;
	}
	
	public static MarkPoiType valueBy(int index) {
		// Starts as NULL, so an unmatched index such as 7 or -5 maps to NULL; valueBy(3) returns
		// ROUTE_END.
		MarkPoiType MarkPoiType = NULL ;
		if(index == TRAFFIC_MUTIL_MESSAGE.index) MarkPoiType = TRAFFIC_MUTIL_MESSAGE ;
		else if(index == TRAFFIC_SIGLE_MESSAGE.index) MarkPoiType = TRAFFIC_SIGLE_MESSAGE ;
		else if(index == ROUTE_START.index) MarkPoiType = ROUTE_START ;
		else if(index == ROUTE_END.index) MarkPoiType = ROUTE_END ;
		else if(index == CAN_SELECT_TO_SET.index) MarkPoiType = CAN_SELECT_TO_SET ;
		return MarkPoiType ;
	}
	
	
}
