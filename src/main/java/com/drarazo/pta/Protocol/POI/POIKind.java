/*
 * Describes one kind of point of interest by an id, a name and a description, all null until the
 * setters fill them.
 */
package com.drarazo.pta.Protocol.POI;

/**
 * A kind of point of interest (/poi/kinds).
 */
public class POIKind {

	private String id;
	private String name;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
