/*
 * Schedules, repeats and cancels RTC_WAKEUP alarms that broadcast to one receiver class. Every
 * PendingIntent is built from the request code and an intent that carries that code as "_id" plus
 * the caller's extras. Extras take no part in PendingIntent matching, so closeAlarm finds an alarm
 * by request code and target class alone.
 */
package com.drarazo.pta.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class AlarmHolder {

	private Context context;
	private AlarmManager alarmManager;
	private Class<?> clazz;

	public AlarmHolder(Context context, Class<?> clazz) {
		// get() runs at once, so the field keeps a strong reference to the context.
		this.context = new WeakReference<Context>(context).get();
		this.clazz = clazz;
		this.alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);
	}

	public AlarmManager getAlarmManager() {
		return alarmManager;
	}

	public void openOnlyAlarm(long alarmTime, int requesctCode, Bundle extras) {
		PendingIntent sender = PendingIntent.getBroadcast(context, requesctCode,
				                getIntent(requesctCode, extras), 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
	}

	public void closeAlarm(int requesctCode, Bundle extras) {
		PendingIntent pi = PendingIntent.getBroadcast(context, requesctCode, 
						          getIntent(requesctCode, extras), 0);
		alarmManager.cancel(pi);
	}

	/**
	 * repeateTimes is the interval in milliseconds between firings, not a count.
	 */
	public void setRepeatAlarm(long alarmTime, long repeateTimes,
			int requesctCode, Bundle extras) {
		PendingIntent sender =  PendingIntent.getBroadcast(context, requesctCode,
				                  getIntent(requesctCode, extras), 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
				repeateTimes, sender);
	}

	private Intent getIntent(int requesctCode, Bundle extras) {
		Intent intent = new Intent();
		intent.putExtra("_id", requesctCode);
		// An "_id" key inside extras would replace the request code put just above.
		intent.putExtras(extras);
		intent.setClass(context, this.clazz);
		return intent;
	}
}
