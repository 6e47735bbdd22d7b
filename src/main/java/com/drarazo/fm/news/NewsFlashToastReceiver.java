/*
 * Receives the news flash broadcast and shows its "news_flash" extra as a toast. The nested holder
 * sends that broadcast with TRANSFER_ACTION and puts the text under the same key, so sender and
 * receiver depend on that shared key.
 */
package com.drarazo.fm.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.boot.PtaApplication;
import com.calrelor.pta.lib.misc.StartHelper;

public class NewsFlashToastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras are ignored, so no toast is attempted.
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		NewsFlashToastHolder.toast(intent.getExtras().getString("news_flash"));
	}
	
	static class NewsFlashBroadcastHolder {
		
		public static final String TRANSFER_ACTION = "com.drarazo.fm.news_flash_PUSH_TOAST_ACTION";

		public static void sentBroadCast(String trafficMessage) {
			PtaApplication application = PtaApplication.getApplication();
			Bundle extras = new Bundle();
			extras.putSerializable("news_flash", trafficMessage);
			StartHelper.sendBroadCast(application, TRANSFER_ACTION, extras);
		}
	
	}

}
