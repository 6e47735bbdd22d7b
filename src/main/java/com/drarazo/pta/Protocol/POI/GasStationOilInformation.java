/*
 * Holds one station's latest price report as a bean that the setters fill. Unlike the route beans,
 * prices has no initial list and stays null until setPrices runs, so a reader must check it before
 * iterating. t, belong and the texts start at 0 or null.
 */
package com.drarazo.pta.Protocol.POI;

import java.util.List;

/**
 * The oil prices last reported for a gas station POI (/poi/oilinfo/{pid}): who reported them
 * (uid) and when (t), with the note, picture and voice clip sent along.
 */
public class GasStationOilInformation {

	/**
	 * The POI this report belongs to, the same id the oilinfo path takes.
	 */
	private String pid;
	private int belong;
	private String audio;
	private String image;
	private long t;
	private String append;
	private String uid;
	private List<OilPrice> prices;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getBelong() {
		return belong;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public String getAppend() {
		return append;
	}

	public void setAppend(String append) {
		this.append = append;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public List<OilPrice> getPrices() {
		return prices;
	}

	public void setPrices(List<OilPrice> prices) {
		this.prices = prices;
	}
}
