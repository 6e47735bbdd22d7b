/*
 * Describes one app skin as four strings, all null until set. The path is kept as given; nothing
 * here checks or resolves it.
 */
package com.drarazo.pta.Protocol.Platform;

/**
 * A skin of the app as ThemeListHandler reads it (/platform/themes).
 */
public class Theme {

	private String id;
	private String name;
	private String path;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
