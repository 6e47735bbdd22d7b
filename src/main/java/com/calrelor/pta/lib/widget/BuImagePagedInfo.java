/*
 * Serializable holder for one image entry: the constructor argument becomes the thumb, thumb and
 * picPath default to empty strings, and image stays null until it is set.
 */
package com.calrelor.pta.lib.widget;

import java.io.Serializable;

public class BuImagePagedInfo implements Serializable {

	private static final long serialVersionUID = -4868279043457232380L;

	private String thumb = "";
	private String image;
	private String picPath = "";

	public BuImagePagedInfo(String id) {
		this.thumb = id;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String id) {
		this.thumb = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
