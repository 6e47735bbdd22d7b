/*
 * Fuel-station brands, each bound to a numeric code, with valueBy mapping a code back to its
 * constant.
 */
package com.drarazo.pta.mode;

/**
 * 加油站类型
 */
public enum OilType {
	加油站(0x4080) ,
	中国石油(0x4081) ,
	中国石化(0x4082) ,
	中海油(0x4083) ,
	壳牌(0x4086) ,
	美孚(0x4087) ,
	BP(0x4094) ,
	埃索(0x4095) ,
	加德士(0x4096) ,
	华润(0x4098) ;
	public int index ;
	/**
	 * valueBy is an instance method, so it has to be called on some constant, yet the receiver
	 * does not affect the result. Any unmatched code, such as 0x4084, returns 加油站, the same as
	 * 0x4080.
	 */
	public OilType valueBy(int index){
		OilType belong = OilType.加油站;
		if (index == 加油站.index) {
			belong = OilType.加油站;
		}else if (index == 中国石油.index) {
			belong = OilType.中国石油;
		}else if (index == 中国石化.index) {
			belong = OilType.中国石化;
		}else if (index == 中海油.index) {
			belong = OilType.中海油;
		}else if (index == 壳牌.index) {
			belong = OilType.壳牌;
		}else if (index == 美孚.index) {
			belong = OilType.美孚;
		}else if (index == BP.index) {
			belong = OilType.BP;
		}else if (index == 埃索.index) {
			belong = OilType.埃索;
		}else if (index == 加德士.index) {
			belong = OilType.加德士;
		}else if (index == 华润.index) {
			belong = OilType.华润;
		}
		return belong ;
	}
	private OilType(int index){
		this.index = index ;
	}
}
