/*
 * Handles alarm broadcasts whose "_id" equals the news flash index. When
 * MemoryUtil.currentIsOtherApp is false for this package, it starts a news flash HTTP sync;
 * otherwise it cancels that repeating alarm.
 */
package com.drarazo.pta.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.fm.news.NewsFlashSyncMaster;
import com.calrelor.pta.lib.misc.MemoryUtil;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent data) {
		if (data.hasExtra("_id")) {
			int id = data.getIntExtra("_id", 0);

			if (id == AlarmSyncMaster.AlarmSyncType.NEWS_FLASH.index) {
				if (!MemoryUtil.currentIsOtherApp(context,
						MemoryUtil.getPackname(context))) {
					NewsFlashSyncMaster.NewsFlashSyncLogic.getInstance().httpSync();
				} else {
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// Rebuilds the intent the way AlarmHolder.getIntent does, with the id as
					// request code and AlarmReceiver as target, so the PendingIntent matches and
					// cancel stops the alarm.
					Intent intent = new Intent();
					intent.putExtra("_id", id);
					intent.putExtras(new Bundle());
					intent.setClass(context, AlarmReceiver.class);
					PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
					alarmManager.cancel(pi);
				}

			}
		}
	}

}
