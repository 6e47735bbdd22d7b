/*
 * Broadcast receiver that shows a toast with the msg extra for two specific share-result actions;
 * every other action is ignored.
 */
package com.drarazo.pta.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.misc.ToastHolder;

public class ShareContentBroadCast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The extras are read only inside a matching branch, so a non-matching broadcast never
		// touches b.
		Bundle b = intent.getExtras();

		if("com.weibo.android_com.drarazo.pta_SEND_ACTION".equals(action)){
			ToastHolder.showErrorToast(context, "分享到新浪微博：" + b.getString("msg"));
		}else if("com.tencent.weibo.android_com.drarazo.pta_SEND_ACTION".equals(action)){
			ToastHolder.showErrorToast(context,"分享到腾讯微博：" + b.getString("msg"));
		}
	}
}
