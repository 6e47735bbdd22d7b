/*
 * Keeps one Tencent Weibo credential set (access token, expiry, openid) and turns each send call
 * into an Intent for TWeiboSendService, which does the network posting in the background. The four
 * send methods differ only in message type and in which of image path, latitude and longitude they
 * fill, passing empty strings for the rest. getJson converts the Bundle returned by TWeiboOAuth
 * into a JSONObject whose keys the JSONObject constructor reads back, and getUserInfo hands the
 * same credentials to TWeiboUserInfoHandler.
 */
package com.calrelor.pta.lib.tweibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 腾讯微博消息发送实现类
 */
public class TWeiboHolder implements TWeiboMaster {
	/**
	 * The empty-string defaults mean that a holder built from just a Context, or from JSON lacking
	 * a key, still puts non-null strings into the service Bundle.
	 */
	private String access_token = "", expires_in = "", openid = "";
	private Context context;

	/**
	 * All credentials stay empty here, and openid has no setter, so requests from a holder made
	 * this way carry an empty openid.
	 */
	public TWeiboHolder(final Context context) {
		this.context = context;
	}

	public TWeiboHolder(final Context context, final String access_token,
			final String expires_in, final String openid) {
		this.context = new WeakReference<Context>(context).get();
		this.access_token = access_token;
		this.expires_in = expires_in;
		this.openid = openid;
	}

	public TWeiboHolder(final Context context, final JSONObject json) {
		this.context = new WeakReference<Context>(context).get();
		try {
			// Credentials load only when all three keys exist; if any one is missing, all three
			// stay empty rather than being filled in part.
			if (json.has("access_token") && json.has("expires_in")
					&& json.has("openid")) {
				access_token = json.getString("access_token");
				expires_in = json.getString("expires_in");
				openid = json.getString("openid");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把Bundle对象转化为JSONObject返回。
	 * 
	 * @param bundle
	 *            TWeiboOAuth用户认证返回后的Bundle对象
	 * @return {@link JSONObject}
	 */
	public static JSONObject getJson(Bundle bundle) {
		// Any JSONException yields an empty JSONObject rather than null, and the output keys match
		// the ones the JSON constructor reads.
		JSONObject json = null;
		try {
			JSONStringer jsonStringer = new JSONStringer().object();
			jsonStringer.key(Key.NAME).value(bundle.getString(Key.NAME));
			jsonStringer.key(Key.NICK_NAME).value(
					bundle.getString(Key.NICK_NAME));
			jsonStringer.key(Key.EXPIRES_IN).value(
					bundle.getString(Key.EXPIRES_IN));
			jsonStringer.key(Key.ACCESS_TOKEN).value(
					bundle.getString(Key.ACCESS_TOKEN));
			jsonStringer.key(Key.OPEN_ID)
					.value(bundle.getString(Key.OPEN_ID));
			jsonStringer.key(Key.OPEN_KEY).value(
					bundle.getString(Key.OPEN_KEY));
			jsonStringer.endObject();
			json = new JSONObject(jsonStringer.toString());
		} catch (JSONException e) {
			json = new JSONObject();
		}
		return json;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public void sendTextWeiboNoLocation(String weiboText) {
		context.startService(getData(TWeiboMessage.TWeiboType.TEXT, weiboText, "", "", ""));
	}

	public void sendTextWeiboHasLocation(String weiboText, String lat, String lon) {
		context.startService(getData(TWeiboMessage.TWeiboType.TEXT, weiboText, "", lat, lon));
	}

	/**
	 * imageUrl is stored under the IMAGE_URL key, and the service later passes it to the send API
	 * as a local image path.
	 */
	public void sendTextAndImgWeiboNoLocation(String weiboText, String imageUrl) {
		context.startService(getData(TWeiboMessage.TWeiboType.TEXT_IMAGE, weiboText,
				imageUrl, "", ""));
	}

	public void sendTextAndImgWeiboHasLocation(String weiboText,
			String imageUrl, String lat, String lon) {
		context.startService(getData(TWeiboMessage.TWeiboType.TEXT_IMAGE, weiboText,
				imageUrl, lat, lon));
	}

	/**
	 * Credentials go under the literal key strings that the service checks through the Key
	 * constants. The type is stored as its enum ordinal, so the service compares ordinals and
	 * reordering TWeiboType would send messages down the wrong path.
	 */
	private Intent getData(TWeiboMessage.TWeiboType messageType, String content,
			String imageUrl, String lat, String lon) {
		Intent service = new Intent(context, TWeiboSendService.class);
		Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("expires_in", expires_in);
		bundle.putString("openid", openid);
		bundle.putInt(TWeiboMessage.MSG_TYPE, messageType.ordinal());
		bundle.putString(TWeiboMessage.TEXT_COTENT, content);
		bundle.putString(TWeiboMessage.IMAGE_URL, imageUrl);
		bundle.putString(TWeiboMessage.LAT, lat);
		bundle.putString(TWeiboMessage.LON, lon);
		service.putExtras(bundle);
		return service;
	}

	/**
	 * The lookup runs on a new thread and, with no Looper given, the listener is called on that
	 * thread, not the caller's.
	 */
	public void getUserInfo(TWeiboUserInfoListener userInfoListener) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("expires_in", expires_in);
		bundle.putString("openid", openid);
		new TWeiboUserInfoHandler(userInfoListener).getSelfInfo(bundle);
	}

	/**
	 * Results are posted to a Handler on the given Looper, so the listener runs on that Looper's
	 * thread.
	 */
	public void getUserInfo(Looper looper,
			TWeiboUserInfoListener userInfoListener) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", access_token);
		bundle.putString("expires_in", expires_in);
		bundle.putString("openid", openid);
		new TWeiboUserInfoHandler(looper, userInfoListener).getSelfInfo(bundle);
	}
}
