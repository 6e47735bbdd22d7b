/*
 * Builds resource URLs of the form RadioHost + "/resource/<id>?v=<app version>". Size variants
 * append a suffix to the id.
 */
package com.drarazo.jglh.misc;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.protocol.HttpProtocol;

import java.util.Locale;

public class UrlHolder {
	/**
	 * 图片的类型
	 */
	public static String PHO_BIG = "_3";
	public static String PHO_MID = "_2";
	public static String PHO_SML = "_1";
	public static String PHO_DEF = "_0";//原图
	
	/**
	 * A null or empty id becomes "", giving ".../resource/?v=<version>". For example, "abc" gives
	 * ".../resource/abc?v=<version>".
	 */
	public static String getResoucresUrl(String fid) {
		if (StringUtils.isEmpety(fid)) {
			fid = "";
		}
		return String.format(Locale.CHINA, HttpProtocol.RadioHost
				+ "/resource/%s?v=%s", fid, RadioApplication.Version);
	}

	/**
	 * The suffix goes on the id before the query string, giving ".../resource/abc_3?v=<version>".
	 */
	public static String getResoucresUrlBIG(String fid) {
		if (StringUtils.isEmpety(fid)) {
			fid = "";
		}
		return String.format(Locale.CHINA, HttpProtocol.RadioHost
				+ "/resource/%s?v=%s", (fid + PHO_BIG), RadioApplication.Version);
	}
	public static String getResoucresUrlMID(String fid) {
		if (StringUtils.isEmpety(fid)) {
			fid = "";
		}
		return String.format(Locale.CHINA, HttpProtocol.RadioHost
				+ "/resource/%s?v=%s", (fid + PHO_MID), RadioApplication.Version);
	}
	public static String getResoucresUrlSML(String fid) {
		if (StringUtils.isEmpety(fid)) {
			fid = "";
		}
		return String.format(Locale.CHINA, HttpProtocol.RadioHost
				+ "/resource/%s?v=%s", (fid + PHO_SML), RadioApplication.Version);
	}
	
}
