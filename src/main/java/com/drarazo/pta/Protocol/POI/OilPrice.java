/*
 * Holds one fuel price entry: an item id, a fuel name, an availability flag, a price and a
 * special-note string.
 */
package com.drarazo.pta.Protocol.POI;

/** 油价信息
 */
public class OilPrice {
	
	private String iid; //标识
	private String oil; //油品
	/**
	 * Not filled by OilInformationGetHandler's parser, so entries built there keep 0.
	 */
	private int has;    //是否有
	/**
	 * Stored as float, so parsed JSON doubles are narrowed.
	 */
	private float price; //价格
	private String special; //特殊
		
	public String getIid() {
		return iid;
	}
	public void setIid(String iid) {
		this.iid = iid;
	}
	public String getOil() {
		return oil;
	}
	public void setOil(String oil) {
		this.oil = oil;
	}
	public int getHas() {
		return has;
	}
	public void setHas(int has) {
		this.has = has;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getSpecial() {
		return special;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
}
