/*
 * Drives a repeating sync alarm through AlarmHolder, aimed at AlarmReceiver, with its timing taken
 * from an AlarmSyncType.
 */
package com.drarazo.pta.alarm;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

public interface AlarmSyncMaster {
	static class AlarmSyncLogic {

		public AlarmSyncLogic(Context context, AlarmSyncType msgSyncType) {
			this.msgSyncType = msgSyncType;
			this.alarmHolder = new AlarmHolder(context, AlarmReceiver.class);
		}

		private AlarmSyncType msgSyncType;
		private AlarmHolder alarmHolder = null;

		/**
		 * Any earlier alarm with the same index is cancelled first. The new one fires 3000 ms from
		 * now and then every repeat ms (60000 for NEWS_FLASH), carrying cuid in its extras.
		 */
		public void sync(String cuid) {
			stop();
			Bundle extras = new Bundle();
			extras.putString("cuid", cuid);
			this.alarmHolder.setRepeatAlarm(Calendar.getInstance()
					.getTimeInMillis() + 3 * 1000, this.msgSyncType.repeat,
					this.msgSyncType.index, extras);
		}

		public void stop() {
			this.alarmHolder.closeAlarm(this.msgSyncType.index, new Bundle());
		}
	}

	enum AlarmSyncType {
		/**
		 * The index 26 is both the alarm request code and the "_id" value that AlarmReceiver
		 * checks.
		 */
		NEWS_FLASH(26, 1 * 1000 * 60);

		AlarmSyncType(int index, long repeat) {
			this.index = index;
			this.repeat = repeat;
		}

		public int index;
		public long repeat = 0;

		/**
		 * Returns NEWS_FLASH for every index.
		 */
		public AlarmSyncType valueBy(int index) {
			AlarmSyncType messageSyncType = NEWS_FLASH;
			if (index == NEWS_FLASH.index) {
				messageSyncType = NEWS_FLASH;
			}
			return messageSyncType;
		}

	}

	int MESSAGE_SACLE = 2;
	long NEWS_FLASH_REPEAT_TIME = 1 * 1000 * 60;
}
