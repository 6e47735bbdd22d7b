/*
 * Holds either one picture chosen for sending, named by its file in the picture folder, or the
 * tile that opens the picker.
 */
package com.drarazo.pta.image;

import com.drarazo.pta.misc.FileHolder;

import java.io.File;

/**
 * A picture picked for sending: its id is its file name under FileHolder.DIR_PIC. The selector is
 * the "add a picture" tile, whose id stays empty.
 */
public class ImageInfo {

	/**
	 * Empty until setId is called; the selector tile keeps it empty.
	 */
	private String id = "";
	private boolean selector;

	public ImageInfo() {
	}

	public ImageInfo(boolean isSelector) {
		this.selector = isSelector;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The picture's file.
	 */
	public String getPath() {
		return new File(FileHolder.DIR_PIC, id).getPath();
	}

	public boolean isSelector() {
		return selector;
	}
}
