/*
 * Keeps a Weibo token and expiry string, turns post requests into Intents for WeiboSendService,
 * and turns user-info requests into WeiboUserInfoHandler calls. Every post method builds its
 * Intent through getData and starts the service, so the network work happens in the service. The
 * token fields start as empty strings and are sent as they are, so set them through the
 * constructor or the setters first.
 */
package com.calrelor.pta.lib.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

public class WeiboHolder implements WeiboMaster {

	private Context context;

	private String access_token = "";

	private String expires_in = "";

	public WeiboHolder(Context context) {
		this.context = context;
	}

	public WeiboHolder(Context context, String token, String expires) {
		this.context = context;
		this.access_token = token;
		this.expires_in = expires;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public void sendTextWeiboNoLocation(String weiboText) {
		Intent intent = getData(WeiboMessage.WeiboType.TEXT, weiboText, "", "", "", "");
		context.startService(intent);
	}

	public void sendTextWeiboHasLocation(String weiboText, String lat,
			String lon) {
		Intent intent = getData(WeiboMessage.WeiboType.TEXT, weiboText, "", "", lat, lon);
		context.startService(intent);
	}

	public void sendTextAndImgWeiboNoLocation(String weiboText,
			String localImgPath) {
		Intent intent = getData(WeiboMessage.WeiboType.TEXT_FILE, weiboText, localImgPath,
				"", "", "");
		context.startService(intent);
	}

	public void sendTextAndImgWeiboHasLocation(String weiboText,
			String localImgPath, String lat, String lon) {
		Intent intent = getData(WeiboMessage.WeiboType.TEXT_FILE, weiboText, localImgPath,
				"", lat, lon);
		context.startService(intent);
	}

	/**
	 * Packs every field into one Bundle, with unused fields as empty strings. The type travels as
	 * its ordinal, which WeiboSendService compares against WeiboType ordinals, so reordering
	 * WeiboType changes how queued intents are read. The public methods here only build TEXT or
	 * TEXT_FILE.
	 */
	private Intent getData(final WeiboMessage.WeiboType messageType, final String content,
			final String localImgPath, final String imageUrl, final String lat,
			final String lon) {
		Intent intent = new Intent(context, WeiboSendService.class);
		Bundle bundle = new Bundle();
		bundle.putString(Key.ACCESS_TOKEN, access_token);
		bundle.putString(Key.EXPIRES_IN, expires_in);
		bundle.putInt(WeiboMessage.MSG_TYPE, messageType.ordinal());
		bundle.putString(WeiboMessage.TEXT_COTENT, content);
		bundle.putString(WeiboMessage.LOC_IMG_PATH, localImgPath);
		bundle.putString(WeiboMessage.HTTP_IMG_URL, imageUrl);
		bundle.putString(WeiboMessage.LAT, lat);
		bundle.putString(WeiboMessage.LON, lon);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Passes the token, expiry and uid to a new WeiboUserInfoHandler; the overload below differs
	 * only in also giving it a looper.
	 */
	public void getUserInfo(String uid , WeiboUserInfoListener uinfoList) {
		Bundle data = new Bundle();
		data.putString(Key.ACCESS_TOKEN, access_token);
		data.putString(Key.EXPIRES_IN, expires_in);
		data.putString(Key.UID , uid);
		WeiboUserInfoHandler i = new WeiboUserInfoHandler(uinfoList);
		i.getSelfInfo(data);
	}

	public void getUserInfo(String uid , Looper looper , WeiboUserInfoListener uinfoList) {
		Bundle data = new Bundle();
		data.putString(Key.ACCESS_TOKEN, access_token);
		data.putString(Key.EXPIRES_IN, expires_in);
		data.putString(Key.UID , uid);
		WeiboUserInfoHandler i = new WeiboUserInfoHandler(looper , uinfoList);
		i.getSelfInfo(data);
	}
	
}
