/*
 * Cache categories as plain constants, with valueBy turning a stored number back into its constant
 * by matching declaration position.
 */
package com.drarazo.pta.mode;

public enum CacheType {
	/** 空*/
	NULL , 
	/** 用户动态时间轴*/
	TIME_LINE,
	/** 微博*/
	WEIBO ,
	/** 族群消息*/
	MULTIPLE_PACKET ,
	/** 微责转发*/
	WEI_ZEI,
	/** 处理交友请求*/
	PROCESS_ADD_FRINDS,
	/** 请求加友*/
	REQUEST_ADD_FRIENDS,
	/** 下载文件*/
	GET_FILE,
	/** 上传文件*/
	PUT_FILE,
	/** 临时消息*/
	RECIVED_TEMP_MESSAGE,
	;
	
	/**
	 * Compares the argument with each constant's ordinal, so the result follows declaration order:
	 * valueBy(2) gives WEIBO, and any number outside 0 to 9, such as 10 or -1, falls back to NULL.
	 * Inserting or reordering constants changes which constant an already stored number maps to.
	 */
	public static CacheType valueBy(int or){
		CacheType cacheType = CacheType.NULL ;
		if(or == CacheType.NULL.ordinal()){
			cacheType = CacheType.NULL ;
		}else if(or == CacheType.TIME_LINE.ordinal()){
			cacheType = CacheType.TIME_LINE;
		}else if (or == CacheType.WEIBO.ordinal()){
			cacheType = CacheType.WEIBO;
		}else if(or ==CacheType.MULTIPLE_PACKET.ordinal()){
			cacheType = CacheType.MULTIPLE_PACKET;
		}else if(or == CacheType.WEI_ZEI.ordinal()){
			cacheType = CacheType.WEI_ZEI;
		}else if(or == CacheType.PROCESS_ADD_FRINDS.ordinal()){
			cacheType = CacheType.PROCESS_ADD_FRINDS;
		}else if(or == CacheType.REQUEST_ADD_FRIENDS.ordinal()){
			cacheType = CacheType.REQUEST_ADD_FRIENDS;
		}else if(or == CacheType.GET_FILE.ordinal()){
			cacheType = CacheType.GET_FILE;
		}else if(or == CacheType.PUT_FILE.ordinal()){
			cacheType = CacheType.PUT_FILE;
		}else if(or == CacheType.RECIVED_TEMP_MESSAGE.ordinal()){
			cacheType = CacheType.RECIVED_TEMP_MESSAGE;
		}
		return cacheType ;
	}
}
