/*
 * Holds this program's two hosts as static strings that stay empty until initialize runs at
 * startup, so a URL built before then lacks its host. The upload timeout is copied once, when the
 * class loads, from the inherited value.
 */
package com.drarazo.pta.Protocol;

/**
 * The traffic program's back end: SERVICE_HOST (every REST path is appended to it) and ARCGIS_HOST
 * (the route service), set by PtaApplication from the settings. The error decoding of a reply
 * (getResponseErrorCode) and the upload timeout are the radio program's, which this extends.
 */
public final class HttpProtocol extends com.drarazo.protocol.HttpProtocol {

	public static String SERVICE_HOST = "";
	public static String ARCGIS_HOST = "";

	public static int RESOURCE_UPLOAD_TIMEOUT = TIMEOUT_RESOURCE_UPLOAD;

	/**
	 * Sets the two hosts of this program (it hides the radio program's initialize, which sets that
	 * program's hosts).
	 */
	public static void initialize(String webServerHost, String soeServerHost) {
		SERVICE_HOST = webServerHost;
		ARCGIS_HOST = soeServerHost;
	}
}
