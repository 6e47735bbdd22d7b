/*
 * Image loader bound to one of this program's cache folders. It maps that folder to the parent's
 * folder and turns a server resource id into its download URL.
 */
package com.drarazo.pta.image;

import android.widget.ImageView;

import com.drarazo.pta.misc.UrlHolder;

/**
 * The radio program's image loader (com.drarazo.jglh.misc.GetSetImageHolder) over this program's
 * cache folders and back end.
 */
public class GetSetImageHolder extends com.drarazo.jglh.misc.GetSetImageHolder {

	public GetSetImageHolder(FileCache.CacheDir cacheDir) {
		// The folder is translated to the parent's enum by name before it reaches the parent
		// loader.
		super(cacheDir.radio());
	}

	public GetSetImageHolder(FileCache.CacheDir cacheDir, boolean cacheToMemory, int threadsize) {
		super(cacheDir.radio(), cacheToMemory, threadsize);
	}

	/**
	 * Shows the server's resource fid (cached under that name); an empty fid shows nothing.
	 */
	public void displayImage(String fid, ImageView imageView) {
		// fid serves both as the cache name and, through UrlHolder.getResoucresUrl, as the basis
		// of the URL.
		displayImage(fid, UrlHolder.getResoucresUrl(fid), imageView);
	}
}
