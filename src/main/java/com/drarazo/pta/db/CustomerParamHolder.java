/*
 * Keeps per-user settings in SharedPreferences, using one private file per user named with the
 * "u_" prefix plus the cuid, so users never share values. Two sync timestamps are stored as longs
 * with their own setters and getters. Any other setting is a string written by saveOrUpdate and
 * read by getParamValue. Every write uses commit, which writes synchronously before returning.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarazo.pta.boot.PtaApplication;

public class CustomerParamHolder {
	
	
	public static interface Prefix{
		
		/**
		 * Example: cuid "42" selects the preferences file "u_42".
		 */
		public static final String SHARED_PREFERENCE_NAME_PREFIX = "u_";
		
	}
	 
	public static interface Value{
		
		public static final String SKIN_DEFUAL = "default";
		
		public static final String PARAM_YES = "1";
		
		public static final String PARAM_NO = "0";
		
	}
	
	/**
	 * The two sync-time keys are written with putLong, so they must be read with the long getters;
	 * reading them through getParamValue makes SharedPreferences throw ClassCastException.
	 */
	public static interface Key{
		
		public static final String AUTO_PLAY_MUITL_PTT  = "auto_play_mutil_ptt";
		
		public static final String CHAT_MSG_SYNC_TIME = "chat_msg_sync_time";
		
		public static final String TRAFFIC_MSG_SYNC_TIME = "traffic_msg_sync_time";
		
		
		
	}
	
	public static final void setChatMsgSynctimes(long time, String cuid) {

		SharedPreferences sharedPrefs = PtaApplication.getApplication()
				.getSharedPreferences(Prefix.SHARED_PREFERENCE_NAME_PREFIX + cuid,
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong(Key.CHAT_MSG_SYNC_TIME, time);
		editor.commit();

	}

	/**
	 * Returns -1 when no time was ever saved for this user, so callers can recognise a first sync.
	 */
	public static final long getChatMsgSynctimes(String cuid) {
		
			return PtaApplication
					.getApplication()
					.getSharedPreferences(
							Prefix.SHARED_PREFERENCE_NAME_PREFIX + cuid,
							Context.MODE_PRIVATE).getLong(Key.CHAT_MSG_SYNC_TIME, -1);
			
	}
	/**
	 * [设置/获取]PTA系统及时信息最后同步时间
	 * @param time
	 * @param cuid
	 */
	
	public static final void setTrafficMsgSynctimes(long time, String cuid) {

		SharedPreferences sharedPrefs = PtaApplication.getApplication()
				.getSharedPreferences(Prefix.SHARED_PREFERENCE_NAME_PREFIX + cuid,
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong(Key.TRAFFIC_MSG_SYNC_TIME, time);
		editor.commit();

	}

	public static final long getTrafficMsgSynctimes(String cuid) {
		
			return PtaApplication
					.getApplication()
					.getSharedPreferences(
							Prefix.SHARED_PREFERENCE_NAME_PREFIX + cuid,
							Context.MODE_PRIVATE).getLong(Key.TRAFFIC_MSG_SYNC_TIME, -1);
			
	}
	
	
	
	
	
	
	public static final void saveOrUpdate(String key,String value,String cuid) {

		SharedPreferences sharedPrefs = PtaApplication.getApplication()
				.getSharedPreferences(Prefix.SHARED_PREFERENCE_NAME_PREFIX + cuid,
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(key, value);
		editor.commit();

	}

	public static final String getParamValue(String key,String cuid) {

		SharedPreferences sharedPrefs = PtaApplication.getApplication()
				.getSharedPreferences(Prefix.SHARED_PREFERENCE_NAME_PREFIX + cuid,
						Context.MODE_PRIVATE);
		
			// A missing key yields an empty string, so an unset parameter can't be told apart from
			// one saved as empty.
			return sharedPrefs.getString(key, "");
		
		
	}

	
}
