/*
 * Read-only fields filled by gson by name. A key absent from the response leaves an int at 0 and a
 * String at null, so a missing type means no action.
 */
package com.drarazo.fm.protocol.ads;

/**
 * One ad of /platform/ads (gson): resType 0 = start-up ad, 1 = live-radio ad; type 0 = no action,
 * 1 or 2 = open the action at url; interval = seconds to show.
 */
public class AdInfo {

	private String image;
	private int resType;
	private int type;
	private int actionId;
	private String url;
	private String shareUrl;
	private String shareContent;
	private int interval;

	public String getImage() {
		return image;
	}

	public int getResType() {
		return resType;
	}

	public int getType() {
		return type;
	}

	public int getActionId() {
		return actionId;
	}

	public String getUrl() {
		return url;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public int getInterval() {
		return interval;
	}
}
