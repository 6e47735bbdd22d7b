/*
 * Traffic report categories coded 0x01 to 0x07, with a reverse lookup.
 */
package com.drarazo.pta.mode;

public enum ReportType {
	TRAFFIC_JAM(0x01), /**交通拥堵*/
	TRAFFIC_ACCIDENT(0x02), /**交通事故*/ 
	TRAFFIC_CONSTRUCTION(0x03), /**道路施工*/
	TRAFFIC_VIOLATION(0x04), /**交通违章*/
	TRAFFIC_DEVICE(0x05), /**设施上报*/
	TRAFFIC_FORBIDDEN(0x06), /**禁行提醒*/
	TRAFFIC_CONSULTATION(0x07); /**短消息*/
	public int index = 0 ;
	private ReportType(int index){
		this.index = index ;
	}
	/**
	 * Loops over every constant without stopping early. Unknown codes such as 0 or 8 return
	 * TRAFFIC_ACCIDENT, not TRAFFIC_JAM.
	 */
	public static ReportType valueBy(int index){
		ReportType type = ReportType.TRAFFIC_ACCIDENT ;
		for(ReportType t : ReportType.values()){
			if(index == t.index){
				type = t;
			}
		}
		return type ;
	}
}
