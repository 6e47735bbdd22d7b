/*
 * Describes one car of the catalogue as five strings, all null until set. The model is held in sn,
 * so code that reads the server's type key must put the value there.
 */
package com.drarazo.pta.Protocol.Platform;

/**
 * A car of the catalogue (/platform/cars): brand, model (sn, the server's "type"), picture and the
 * fuel it takes.
 */
public class CarInformation {

	private String id;
	private String brand;
	private String sn;
	private String image;
	private String oil;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}
}
