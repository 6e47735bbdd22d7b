/*
 * Posts one Weibo message for each incoming Intent on the IntentService worker thread and
 * broadcasts the outcome. onHandleIntent rebuilds an OAuthV2 from the app settings plus the token,
 * expiry and openid extras written by TWeiboHolder. It then routes by the stored type ordinal to a
 * text post or a text-and-image post. Each post's JSON reply goes through processSendResult, and
 * sendMsg broadcasts a message string with an error flag under the module's send action.
 */
package com.calrelor.pta.lib.tweibo;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class TWeiboSendService extends IntentService implements TWeiboMaster {
	static final String TAG = TWeiboSendService.class.getName();
	private Context context;

	public TWeiboSendService() {
		super(TWeiboSendService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept for sendMsg, which needs a Context to send the broadcast.
		context = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		/*认证授权*/
		OAuthV2 oAuthV2 = new OAuthV2(OAuthParams.REDIRECT_URL);
		oAuthV2.setClientId(OAuthParams.APP_KEY);
		oAuthV2.setClientSecret(OAuthParams.APP_SECRET);
		OAuthV2Client.getQHttpClient().shutdownConnection();
		
		if (intent != null) {
			Bundle extras = intent.getExtras();
			/*设置认证结果*/
			if (extras != null && extras.containsKey(Key.ACCESS_TOKEN)
					&& extras.containsKey(Key.EXPIRES_IN)
					&& extras.containsKey(Key.OPEN_ID)) {
				// This is reached only when all three credential keys exist; otherwise the intent
				// is dropped with no post and no broadcast.
				oAuthV2.setAccessToken(extras.getString(Key.ACCESS_TOKEN));
				oAuthV2.setExpiresIn(extras.getString(Key.EXPIRES_IN));
				oAuthV2.setOpenid(extras.getString(Key.OPEN_ID));
				/*根据消息类型发送消息*/
				int type = extras.getInt(TWeiboMessage.MSG_TYPE, 0);
				// A missing type reads as 0, the TEXT ordinal, so such an intent is posted as
				// plain text; any other unknown value is ignored.
				if (type == TWeiboMessage.TWeiboType.TEXT.ordinal()) {
					sendMessage(oAuthV2, extras.getString(TWeiboMessage.TEXT_COTENT),extras.getString(TWeiboMessage.LAT), extras.getString(TWeiboMessage.LON));
				} else if (type == TWeiboMessage.TWeiboType.TEXT_IMAGE.ordinal()) {
					sendMessage4Pic(oAuthV2,extras.getString(TWeiboMessage.TEXT_COTENT),extras.getString(TWeiboMessage.IMAGE_URL), extras.getString(TWeiboMessage.LAT),extras.getString(TWeiboMessage.LON));
				}
			}

		}
	}

	private void sendMsg(String msg, boolean error) {
		Bundle bundle = new Bundle();
		bundle.putString(Action.KEY_MSG, msg);
		bundle.putBoolean(Action.KEY_ERROR, error);
		StartHelper.sendBroadCast(context, Action.TENCENT_WEI_BO_ACTION,bundle);
	}

	private void sendMessage(OAuthV2 oAuthV2, String content, String lat, String lon) {
		TAPI tapi = new TAPI("2.a");
		try {
			// Longitude is passed before latitude, and the share flag is TO_QZONE's ordinal as
			// "0".
			String json = tapi.add(oAuthV2, "json", content, "127.0.0.1",lon, lat,
					ShareToQzone.TO_QZONE.ordinal() + "");
			processSendResult(json);
		} catch (Exception e) {
			PtaDebug.e(TAG, "发送失败", e);
			// Any exception from the call or from result handling becomes a failure broadcast.
			sendMsg("失败", true);
		}
	}

	private void sendMessage4Pic(OAuthV2 oAuthV2, String content,String imagePath, String lat, String lon) {
		TAPI tapi = new TAPI("2.a");
		try {
			String json = tapi.addPic(oAuthV2, "json", content, "127.0.0.1",lon, lat, imagePath, ShareToQzone.TO_QZONE.ordinal() + "");
			processSendResult(json);
		} catch (Exception e) {
			PtaDebug.e(TAG, "发送失败", e);
			sendMsg("失败", true);
		}
	}

	private void processSendResult(String rst) {
		try {
			JSONObject json = new JSONObject(rst);
			// Success needs errcode to be present and equal to 0: {"errcode":0} broadcasts
			// success, while a missing errcode, a non-zero code or unparseable text broadcasts
			// failure.
			if (json.has("errcode") && json.getInt("errcode") == 0) {
				sendMsg("成功", false);
			} else {
				sendMsg("失败", true);
			}
		} catch (JSONException e) {
			sendMsg("失败", true);
		}
	}
}
