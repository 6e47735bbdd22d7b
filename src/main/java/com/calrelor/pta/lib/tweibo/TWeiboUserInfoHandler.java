/*
 * Fetches the authorized user's own profile on a new background thread for each getSelfInfo call
 * and reports it through a TWeiboUserInfoListener. When built with a Looper, results and
 * exceptions travel as Messages to a Handler on that Looper; without one, the listener is called
 * directly on the background thread.
 */
package com.calrelor.pta.lib.tweibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class TWeiboUserInfoHandler implements TWeiboMaster{
	private TWeiboUserInfoListener _userInfoListener;
	/*使用 Handler 处理结果通知*/
	private Handler handler = null;
	
	public TWeiboUserInfoHandler(TWeiboUserInfoListener userInfoListener) {
		_userInfoListener = userInfoListener;
	}
	
	public TWeiboUserInfoHandler(Looper looper,TWeiboUserInfoListener userInfoListener) {
		_userInfoListener = userInfoListener;
		handler = new Handler(looper,new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// msg.obj holds a TWeiboUserInfo, possibly null, or an Exception, matching the
				// what code.
				if(msg.what == TWeiboUserInfoListener.USER_INFO_SUCCESS){
					_userInfoListener.userInfo((TWeiboUserInfo)msg.obj);
				}else if(msg.what == TWeiboUserInfoListener.USER_INFO_EXCEPTION){
					_userInfoListener.error((Exception)msg.obj);
				}
				return false;
			}
		});
	}
	
	public void getSelfInfo(Bundle extras) {
		/*认证授权*/
		final OAuthV2 oAuthV2 = new OAuthV2(OAuthParams.REDIRECT_URL);
		oAuthV2.setClientId(OAuthParams.APP_KEY);
		oAuthV2.setClientSecret(OAuthParams.APP_SECRET);
		/*设置认证结果*/
		if (extras != null && extras.containsKey(Key.ACCESS_TOKEN)
				&& extras.containsKey(Key.EXPIRES_IN)
				&& extras.containsKey(Key.OPEN_ID)) {
			// Credentials are applied only when all three keys exist; otherwise the request is
			// still sent without them.
			oAuthV2.setAccessToken(extras.getString(Key.ACCESS_TOKEN));
			oAuthV2.setExpiresIn(extras.getString(Key.EXPIRES_IN));
			oAuthV2.setOpenid(extras.getString(Key.OPEN_ID));
		}
		
		final UserAPI userAPI = new UserAPI("2.a");/* 用户API */
		new Thread(new Runnable() {
			public void run() {
				try {
					String json = userAPI.info(oAuthV2, "json");
					JSONObject jsonObject = new JSONObject(json);
					// A reply without a data object triggers neither callback.
					if (jsonObject.has("data")) {
						if(handler != null){
							Message msg = new Message();
							// jsonToObj returns null when a field is missing, so the listener can
							// receive null.
							msg.obj = TWeiboUserInfo.jsonToObj(jsonObject.getJSONObject("data").toString());
							msg.what = TWeiboUserInfoListener.USER_INFO_SUCCESS;
							handler.sendMessage(msg);
						}else{
							_userInfoListener.userInfo(TWeiboUserInfo.jsonToObj(jsonObject.getJSONObject("data").toString()));
						}
					}
					userAPI.shutdownConnection();
				} catch (Exception e) {
					// Any failure, whether from the request, the parsing or a missing key, goes to
					// error on the same thread the success path would use.
					if(handler != null){
						Message msg = new Message();
						msg.obj = e;
						msg.what = TWeiboUserInfoListener.USER_INFO_EXCEPTION;
						handler.sendMessage(msg);
					}else{
						_userInfoListener.error(e);
					}
				}
			}
		}).start();
	}
}
