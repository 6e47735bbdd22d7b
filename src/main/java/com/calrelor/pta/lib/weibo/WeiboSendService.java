/*
 * IntentService that posts a status to Weibo from the extras WeiboHolder builds. It rebuilds the
 * token from the access_token and expires_in extras, picks the StatusesAPI call by the
 * message-type ordinal, and passes itself as the RequestListener. Results come back through
 * onComplete, onComplete4binary, onError and onIOException, and each of these broadcasts
 * Action.WEI_BO_ACTION with a message and an error flag.
 */
package com.calrelor.pta.lib.weibo;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("DefaultLocale")
public class WeiboSendService extends IntentService implements WeiboMaster,
		RequestListener {

	/**
	 * Set in onCreate, which runs before any onHandleIntent, and used by sendMsg for the
	 * broadcast.
	 */
	private Context context;

	static final String TAG = WeiboSendService.class.getName();

	public WeiboSendService() {
		super(WeiboSendService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle data = intent.getExtras();
			// Intents missing either token key are dropped with no broadcast.
			if (data != null
					&& (data.containsKey(Key.ACCESS_TOKEN) && data
							.containsKey(Key.EXPIRES_IN))) {
				Oauth2AccessToken access_token = new Oauth2AccessToken(
						data.getString(Key.ACCESS_TOKEN),
						data.getString(Key.EXPIRES_IN));
				StatusesAPI api = new StatusesAPI(access_token);
				// A missing MSG_TYPE defaults to 0, which is TEXT's ordinal, so the intent is
				// posted as plain text; an unmatched value is ignored without a broadcast.
				int type = data.getInt(WeiboMessage.MSG_TYPE, 0);
				if (type == WeiboMessage.WeiboType.TEXT.ordinal()) {
					sendMessage(api, data.getString(WeiboMessage.TEXT_COTENT),
							data.getString(WeiboMessage.LAT),
							data.getString(WeiboMessage.LON));
				} else if (type == WeiboMessage.WeiboType.TEXT_FILE.ordinal()) {
					sendMsgAttPic(api, data.getString(WeiboMessage.TEXT_COTENT),
							data.getString(WeiboMessage.LOC_IMG_PATH),
							data.getString(WeiboMessage.LAT),
							data.getString(WeiboMessage.LON));
				} else if (type == WeiboMessage.WeiboType.TEXT_IMAGE_URL.ordinal()) {
					sendMsgUrlPic(api, data.getString(WeiboMessage.TEXT_COTENT),
							data.getString(WeiboMessage.HTTP_IMG_URL),
							data.getString(WeiboMessage.LAT),
							data.getString(WeiboMessage.LON));
				}
			}
		}
	}

	@Override
	public void onComplete(String msg) {
		// The response text is ignored; the broadcast carries a fixed success string.
		sendMsg("成功", false);
	}

	@Override
	public void onError(WeiboException e) {
		sendMsg(e.getMessage(), true);
		PtaDebug.e(TAG, "WeiboException", e);
	}

	@Override
	public void onIOException(IOException e) {
		sendMsg(e.getMessage(), true);
		PtaDebug.e(TAG, "IOException", e);
	}

	/**
	 * Receivers tell success from failure by KEY_ERROR, not by the message text.
	 */
	private void sendMsg(String msg, boolean isError) {
		Bundle data = new Bundle();
		data.putString(Action.KEY_MSG, msg);
		data.putBoolean(Action.KEY_ERROR, isError);
		StartHelper.sendBroadCast(context, Action.WEI_BO_ACTION, data);
	}

	@Override
	public void onComplete4binary(ByteArrayOutputStream baos) {
		sendMsg("成功", false);
	}

	private void sendMessage(StatusesAPI api, final String text,
			final String lat, final String lon) {
		api.update(text, lat, lon, this);
	}

	private void sendMsgAttPic(StatusesAPI api, final String text,
			final String localImgPath, final String lat, final String lon) {
		api.upload(text, localImgPath, lat, lon, this);
	}

	private void sendMsgUrlPic(StatusesAPI api, final String text,
			final String httpPicUrl, final String lat, final String lon) {
		// Only TEXT_IMAGE_URL intents reach this method, and WeiboHolder's methods never build
		// them.
		api.uploadUrlText(text, httpPicUrl, null, lat, lon, this);
	}

}
