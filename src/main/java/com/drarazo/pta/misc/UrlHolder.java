package com.drarazo.pta.misc;

import com.drarazo.pta.Protocol.HttpProtocol;

/**
 * The radio program's resource URLs (com.drarazo.jglh.misc.UrlHolder), here on this program's
 * back end: a resource is at SERVICE_HOST/resource/id (as ResourceDownloadHandler fetches it).
 */
public class UrlHolder extends com.drarazo.jglh.misc.UrlHolder {

	public static String getResoucresUrl(String fid) {
		return HttpProtocol.SERVICE_HOST + "/resource/" + (fid == null ? "" : fid);
	}
}
