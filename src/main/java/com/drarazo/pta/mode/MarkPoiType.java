/*
 * Kinds of point marked on a map, each tied to an index from -1 to 4, with valueBy turning an
 * index back into its kind.
 */
package com.drarazo.pta.mode;

public enum MarkPoiType {
	NULL(-1) ,
	/** 个人信息-多人聊天(族群)*/
	TRAFFIC_MUTIL_MESSAGE(0) ,
	/** 个人信息-单人消息*/
	TRAFFIC_SIGLE_MESSAGE(1) ,
	/** 路线的起始点*/
	ROUTE_START(2) ,
	/** 路线的目的地*/
	ROUTE_END(3) ,
	/** 可选择设置的点*/
	CAN_SELECT_TO_SET(4) ;
	
	public int index = 0 ;
	private MarkPoiType(int index){
		this.index = index ;
	}
	
	/**
	 * NULL's index -1 is never compared, so -1 and any unmatched value such as 7 both reach the
	 * NULL default.
	 */
	public static MarkPoiType valueBy(int index){
		MarkPoiType belong = MarkPoiType.NULL ;
		if (index == TRAFFIC_MUTIL_MESSAGE.index) {
			belong = TRAFFIC_MUTIL_MESSAGE ;
		}else if(index == TRAFFIC_SIGLE_MESSAGE.index){
			belong = TRAFFIC_SIGLE_MESSAGE;
		}else if(index == ROUTE_START.index){
			belong = ROUTE_START;
		}else if(index == ROUTE_END.index){
			belong = ROUTE_END;
		}else if(index == CAN_SELECT_TO_SET.index){
			belong = CAN_SELECT_TO_SET;
		}
		return belong; 
	}

}
