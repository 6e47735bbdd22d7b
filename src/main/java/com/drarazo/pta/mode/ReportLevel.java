/*
 * Integer levels for traffic reports: congestion severity from 1 (flowing) to 4 (stopped), plus
 * road-device kinds 1 to 3.
 */
package com.drarazo.pta.mode;

/* 路况上报等级
 * 1，畅通；2，缓慢；3，拥堵；4，交通中断（仅限交通事故）*/
public interface ReportLevel {
	public static final int TRAFFIC_JAM_FLOWING = 1;
	public static final int TRAFFIC_JAM_MIDDLE = 2;
	public static final int TRAFFIC_JAM_SERIOUS = 3;
	public static final int TRAFFIC_JAM_UNMOVED = 4;
	
	/* 道路设施上报等级
	 * 1: 摄像头电子眼；2：信号灯；3：立交桥 */
	public static final int TRAFFIC_DEVICE_COVER = 1;
	public static final int TRAFFIC_DEVICE_SIGNAL = 2;
	public static final int TRAFFIC_DEVICE_ROADBRIDGE = 3;
}
