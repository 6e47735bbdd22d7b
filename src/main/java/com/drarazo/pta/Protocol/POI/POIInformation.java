/*
 * Serializable value object for one point of interest, filled field by field by JsonPaserHolder or
 * all at once by the full constructor. Every field is a String except the location, which is a
 * Point.
 */
package com.drarazo.pta.Protocol.POI;

import com.drarazo.pta.Protocol.Navigation.Point;

import java.io.Serializable;

/** 兴趣点信息
 */
public class POIInformation implements Serializable{
	/**
	 * Keep this value unchanged while field changes stay compatible, or previously serialized
	 * objects will fail to deserialize.
	 */
	private static final long serialVersionUID = 6097364402576919326L;
	
	public POIInformation(){		
	}
	
	/**
	 * Sets every field except address, which can only be set through setAddress.
	 */
	public POIInformation(String uid, String pid, String name, String kind,
			String image, String www, String popu, Point loc, String append) {
		super();
		this.uid = uid;
		this.pid = pid;
		this.name = name;
		this.kind = kind;
		this.image = image;
		this.www = www;
		this.popu = popu;
		this.loc = loc;
		this.append = append;
	}
	
	private String uid; //用户标识
	private String pid; //标识
	private String name; //兴趣点名称
	private String kind; //类型
	private String image; //兴趣点图标
	private String www; //路径
	private String popu; //访问数
	/**
	 * Serializing this object needs the stored Point to be serializable as well, since the field
	 * is not transient.
	 */
	private Point loc; //位置
	private String address; //地址
	private String append; //附加
	
	public String getPid() {
		return pid;
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}	
	
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getkind() {
		return kind;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getWww() {
		return www;
	}
	
	public void setWww(String www) {
		this.www = www;
	}
	
	public String getPopu() {
		return popu;
	}
	
	public void setPopu(String popu) {
		this.popu = popu;
	}
	
	public Point getLoc() {
		return loc;
	}
	
	public void setLoc(Point loc) {
		this.loc = loc;
	}
	
	public String getAppend() {
		return append;
	}
	
	public void setAppend(String append) {
		this.append = append;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
}
