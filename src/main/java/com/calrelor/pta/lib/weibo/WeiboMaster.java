/*
 * Shared constants and types for the Weibo module: the Bundle keys that WeiboHolder writes and
 * WeiboSendService reads, the token endpoint template that WeiboAccessTokenHandler fills, the
 * broadcast WeiboSendService uses to report results, a user-info listener, and a small user-info
 * value type with JSON conversion. Implementing classes use these nested names unqualified.
 */
package com.calrelor.pta.lib.weibo;

import com.weibo.sdk.android.WeiboException;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public interface WeiboMaster {

	public interface WeiboMessage {

		static final String TEXT_COTENT = "content";
		
		static final String LOC_IMG_PATH = "loc_img_path";
		
		static final String HTTP_IMG_URL = "http_img_url";

		static final String MSG_TYPE = "msg_type";
		
		static final String LAT = "lat";
		
		static final String LON = "lon";

		/**
		 * Sent between components by ordinal, so adding or reordering constants changes how
		 * existing intents are decoded; a missing type reads as 0, which is TEXT.
		 */
		public static enum WeiboType {
			TEXT, TEXT_FILE , TEXT_IMAGE_URL;
		}
	}

	/**
	 * String.format fills the four %s in the order client_id, client_secret, redirect_uri, code,
	 * and inserts them as given, so the values must already be URL-safe.
	 */
	static final String WEI_BO_ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token?client_id=%s&client_secret=%s&grant_type=authorization_code&redirect_uri=%s&code=%s";
	
	public interface Key {

		public static final String UID = "uid";

		public static final String ACCESS_TOKEN = "access_token";

		public static final String EXPIRES_IN = "expires_in";

		public static final String RE_MIND_IN = "remind_in";

		public static final String SCOPE = "scope";

		/**
		 * Result code that WeiboOAuth sets on a successful login, used instead of
		 * Activity.RESULT_OK.
		 */
		public static final int RESULT_CODE = 2;
	}

	public interface Action {

		/**
		 * Action of the result broadcast; KEY_MSG carries the text and KEY_ERROR a boolean that is
		 * true on failure.
		 */
		public static final String WEI_BO_ACTION = "com.weibo.android_com.drarazo.pta_SEND_ACTION";

		public static final String KEY_MSG = "msg";

		public static final String KEY_ERROR = "error";

	}

	public interface WeiboUserInfoListener {

		public void userInfo(final WeiboUserInfo userInfo);

		public void onIOError(final IOException e);

		public void onError(final WeiboException e);
		
		public void onComplete4binary(ByteArrayOutputStream  baos);
		
		public static final int USER_INFO_SUCCESS = 0xdf01;
		
		public static final int USER_INFO_BINARY_SUCCESS = 0xdf04;
		
		public static final int USER_INFO_WEIBO_EXCEPTION = 0xdf02;
		
		public static final int USER_INFO_IO_EXCEPTION = 0xdf03;
		
	}

	
	public static class WeiboUserInfo {
		
		String id  = "";
		
		String profile_image_url  = "";
		
		String screen_name  = "";
		
		String location  = "";

		public String getScreen_name() {
			return screen_name;
		}

		public void setScreen_name(String screen_name) {
			this.screen_name = screen_name;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getProfile_image_url() {
			return profile_image_url;
		}

		public void setProfile_image_url(String profile_image_url) {
			this.profile_image_url = profile_image_url;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
		
		/**
		 * Returns null if the JSON cannot be parsed or lacks any of the four keys, because
		 * getString throws and the catch discards the partly filled object. getString coerces
		 * non-string values, so a numeric id 12345 becomes "12345".
		 */
		public static WeiboUserInfo jsonToObj(String json) {
			WeiboUserInfo i = new WeiboUserInfo();
			try {
				JSONObject j = new JSONObject(json);
				i.setId(j.getString("id"));
				i.setLocation(j.getString("location"));
				i.setProfile_image_url(j.getString("profile_image_url"));
				i.setScreen_name(j.getString("screen_name"));
			} catch (Exception e){
				PtaDebug.e(WeiboUserInfo.class.getName() , "" , e);
				i = null;
			}
			return i;
		}
		
		/**
		 * Writes the same four keys that jsonToObj reads, so the two round-trip; a JSONException
		 * is swallowed and whatever the stringer holds is returned.
		 */
		public static String  objToJson(WeiboUserInfo id) {
			JSONStringer stringer = new JSONStringer();
			try {
				stringer.object().key("id").value(id.getId())
				.key("location").value(id.getLocation()).key("profile_image_url").value(id.getProfile_image_url())
				.key("screen_name").value(id.getScreen_name()).endObject();
			} catch (JSONException e) {
				
			}
			 return stringer.toString();
		}
		 
	}
}
