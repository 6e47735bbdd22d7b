/*
 * Describes one fuel grade as four strings, all null until the setters fill them. Here type is
 * free text, not a number like the type fields of the user beans.
 */
package com.drarazo.pta.Protocol.Platform;

/**
 * A fuel grade of the catalogue (/platform/oils).
 */
public class OilInformation {

	private String id;
	private String name;
	private String sn;
	private String type;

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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
