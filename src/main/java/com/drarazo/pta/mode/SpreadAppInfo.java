/*
 * Carries one recommended app's name, icon, version, description and download link between screens
 * as a Serializable Bundle extra.
 */
package com.drarazo.pta.mode;

import java.io.Serializable;

/**
 * An app recommended on the SpreadApp screen; handed to SpreadAppDownload in a Bundle.
 */
public class SpreadAppInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 * Changing it makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private int icon;
	private String version;
	private String des;
	private String down_url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}
}
