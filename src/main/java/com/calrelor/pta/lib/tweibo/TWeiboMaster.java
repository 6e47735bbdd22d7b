/*
 * Shared constants and types for the Weibo module: the broadcast action and extra keys for send
 * results, Bundle keys for credentials and message fields, OAuth app settings read from
 * properties, the message-type and Qzone enums, and the user-info listener and entity. Classes
 * implement the interface so they can name these constants without qualification.
 */
package com.calrelor.pta.lib.tweibo;

import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.PropertiesHolder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public interface TWeiboMaster {
	interface Action {
		String TENCENT_WEI_BO_ACTION = "com.tencent.weibo.android_com.drarazo.pta_SEND_ACTION";
		String KEY_MSG = "msg";
		String KEY_ERROR = "error";
	}

	interface Key {
		String ACCESS_TOKEN = "access_token";
		String EXPIRES_IN = "expires_in";
		String OPEN_ID = "openid";
		String OPEN_KEY = "openkey";
		String NAME = "name";
		String NICK_NAME = "nick";

		/**
		 * TWeiboOAuth returns its result with this code instead of RESULT_OK, so the calling
		 * Activity must check for 2.
		 */
		int RESULT_CODE = 2;
	}

	interface OAuthParams {
		/**
		 * Read through PropertiesHolder once, when the interface is first initialized.
		 */
		static final String REDIRECT_URL = PropertiesHolder
				.getValue("tweibo.oauth.redirect.url");
		static final String APP_KEY = PropertiesHolder
				.getValue("tweibo.oauth.app.key");
		static final String APP_SECRET = PropertiesHolder
				.getValue("tweibo.oauth.app.secret");
	}

	interface TWeiboMessage {

		/**
		 * Sent across the Bundle as an ordinal, so TEXT is 0 and TEXT_IMAGE is 1; when the type is
		 * missing, the service's default of 0 means TEXT.
		 */
		enum TWeiboType {
			TEXT, TEXT_IMAGE;
		}

		String MSG_TYPE = "msg_type";
		String TEXT_COTENT = "content";
		String IMAGE_URL = "loc_img_path";
		String LAT = "lat";
		String LON = "lon";

	}

	/**
	 * The send service passes TO_QZONE's ordinal as the string "0".
	 */
	public enum ShareToQzone {
		TO_QZONE, NOT_QZONE;
	}

	/* 腾讯微博用户信息获取 */
	public static interface TWeiboUserInfoListener {
		int USER_INFO_SUCCESS = 0xdf01;
		/**
		 * Used as Message.what values; the exception code is one above the success code.
		 */
		int USER_INFO_EXCEPTION = USER_INFO_SUCCESS + 1;

		void userInfo(TWeiboUserInfo userInfo);

		void error(Exception e);
	}

	/* 腾讯微博用户信息实体类 */
	public static class TWeiboUserInfo {
		String openid = "";
		String nick = "";
		String location = "";
		String head = "";

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getHead() {
			return head;
		}

		public void setHead(String head) {
			this.head = head;
		}

		/**
		 * All four keys are required; a missing key or bad JSON is logged and null is returned,
		 * which TWeiboUserInfoHandler passes on to the listener unchanged.
		 */
		public static TWeiboUserInfo jsonToObj(String jsonStr) {
			TWeiboUserInfo info = new TWeiboUserInfo();
			try {
				JSONObject json = new JSONObject(jsonStr);
				info.setOpenid(json.getString("openid"));
				info.setLocation(json.getString("location"));
				info.setHead(json.getString("head"));
				info.setNick(json.getString("nick"));
			} catch (Exception e) {
				PtaDebug.e(TWeiboUserInfo.class.getName(), "", e);
				info = null;
			}
			return info;
		}

		public static String objToJson(TWeiboUserInfo info) {
			JSONStringer jsonStringer = new JSONStringer();
			try {
				jsonStringer.object().key("openid").value(info.getOpenid())
						.key("location").value(info.getLocation())
						.key("head").value(info.getHead()).key("nick")
						.value(info.getNick()).endObject();
			} catch (JSONException e) {
			}
			return jsonStringer.toString();
		}
	}
}
