/*
 * Maps a resource id to its download URL through ResourceDownloadHandler and leaves everything
 * else as inherited.
 */
package com.drarazo.pta.misc;

import com.drarazo.pta.Protocol.Resource.ResourceDownloadHandler;

/**
 * The radio program's resource URLs (com.drarazo.jglh.misc.UrlHolder), here on this program's
 * back end, where ResourceDownloadHandler fetches a resource.
 */
public class UrlHolder extends com.drarazo.jglh.misc.UrlHolder {

	/**
	 * A null fid counts as "".
	 */
	public static String getResoucresUrl(String fid) {
		return ResourceDownloadHandler.getResoureURL(fid == null ? "" : fid);
	}
}
