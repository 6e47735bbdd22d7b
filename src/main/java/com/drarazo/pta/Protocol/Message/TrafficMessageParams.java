/*
 * Shared integer codes for traffic reports, grouped by name prefix. The groups reuse the same
 * small values, so a value has meaning only together with its group.
 */
package com.drarazo.pta.Protocol.Message;

public class TrafficMessageParams {		
	/**
	 * Report categories, numbered 1 to 7.
	 */
	public static final int TRAFFIC_JAM = 1; //拥堵
	public static final int TRAFFIC_ACCIDENT = 2; //事故
	public static final int TRAFFIC_CONSTRUCTION = 3; //施工
	public static final int TRAFFIC_VIOLATION = 4; //违章
	public static final int TRAFFIC_DEVICE = 5; //设备
	public static final int TRAFFIC_FORBIDDEN = 6; //禁行
	public static final int TRAFFIC_CONSULTATION = 7; //求助
	
	/**
	 * Congestion levels, numbered 1 to 4.
	 */
	public static final int TRAFFIC_JAM_FLOWING = 1; //通
	public static final int TRAFFIC_JAM_MIDDLE = 2; //中
	public static final int TRAFFIC_JAM_SERIOUS = 3; //堵
	public static final int TRAFFIC_JAM_UNMOVED = 4; //死
	
	/**
	 * Device kinds, numbered 1 to 3.
	 */
	public static final int TRAFFIC_DEVICE_COVER = 1; //井盖
	public static final int TRAFFIC_DEVICE_SIGNAL = 2; //红绿灯
	public static final int TRAFFIC_DEVICE_ROADBRIDGE = 3;
	
	/**
	 * Orientation values, numbered 1 to 3.
	 */
	public static final int TRAFFIC_ORIENT_DIRECT = 1; //顺向
	public static final int TRAFFIC_ORIENT_INVERSE = 2; //逆向
	public static final int TRAFFIC_ORIENT_DOUBLE = 3; //上/下	
	
	/**
	 * These values are indexes 1 to 3, not kilometre counts.
	 */
	public static final int  MESSAGE_SCALE_3 = 1;           //3公里开关
	public static final int  MESSAGE_SCALE_5 = 2;           //5公里开关
	public static final int  MESSAGE_SCALE_7 = 3;           //7公里开关
	
}
