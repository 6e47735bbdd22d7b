/*
 * Reads and writes app settings as strings in one private SharedPreferences file. Every typed
 * getter and setter goes through saveOrUpdate and getParamValue, which fetch the file from the
 * application object on each call. Booleans are stored as Value.TRUE or Value.FALSE, numbers as
 * decimal text, and the last map point as a JSON object.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.location.Point;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SystemParamHolder {

	/**
	 * Returns false when the value is unset or "F"; any other stored text counts as true.
	 */
	public static boolean isFistRunOvered(){
		String va = getParamValue(Key.FIRST_RUN_OVER);
		if(StringUtils.isEmpety(va) ||Value.FALSE.equals(va)){
			return false;
		}else{
			return true;
		}
	}
	
	public static void setNewsFlashSynctimes(long tiems){
		saveOrUpdate(Key.NEWS_FLASH_SYNC_TIME, tiems + "");
	}
	
	/**
	 * An unset value yields -1. Non-numeric text makes Long.valueOf throw NumberFormatException.
	 */
	public static long getNewsFlashSynctimes(){
		String v = getParamValue(Key.NEWS_FLASH_SYNC_TIME);
		if(StringUtils.isEmpety(v)){
			v = "-1";
		}
		return Long.valueOf(v);
	}
	
	/**
	 * @return TRAFFIC_MAP_IMAGE_NAME
	 */
	public static String lastTrafficMapImageName(){
		return getParamValue(Key.LAST_TRAFFIC_MAP_IMAGE_NAME);
	}
	
	/**
	 * Stores the point as {"x":…,"y":…}. If building the JSON fails, nothing is saved.
	 */
	public static void setLasterPointer(Point point){
		
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			jsonStringer.key("x").value(point.getX());
			jsonStringer.key("y").value(point.getY());
			jsonStringer.endObject();
			saveOrUpdate(Key.LAST_LOCATION_ON_MAP_JSON, jsonStringer.toString());
		}catch(org.json.JSONException jsonex){
			
		}
		
	}
	
	/**
	 * When malformed text is stored, any coordinate not yet parsed stays 0. When nothing is
	 * stored, a fixed default point is returned.
	 */
	public static Point getLasterPointer(){
		double x = 0, y = 0;
		String v = getParamValue(Key.LAST_LOCATION_ON_MAP_JSON);
		Point point ;
		if(!StringUtils.isEmpety(v)){
			try {
				JSONObject jsonObject = new JSONObject(v);
				x = jsonObject.getDouble("x");
				y = jsonObject.getDouble("y");
			}catch (JSONException e) {
			}
			point =  new Point(x, y);
		}else{
			point =  new Point(113.678165,  34.766828);//郑州
		}
		return point;
	}
	
	
	/**
	 * commit writes synchronously on the calling thread, so the value can be read back
	 * immediately.
	 */
	public static void saveOrUpdate(String key, String v) {
		RadioApplication radioApplication = RadioApplication.getApplication();
		SharedPreferences mPreferences = radioApplication.getSharedPreferences(Key.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = mPreferences.edit();
		prefEditor.putString(key, v);
		prefEditor.commit();
	}

	/**
	 * Returns "" for a missing key, which the callers treat as unset.
	 */
	public static String getParamValue(String key) {
		RadioApplication radioApplication = RadioApplication.getApplication();
		SharedPreferences mPreferences = radioApplication.getSharedPreferences(Key.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		return mPreferences.getString(key, "");
	}
	
	/**
	 * Same rule as isFistRunOvered: only a value that is present and not "F" means call mode.
	 */
	public static boolean isCallVoiceModel(){
		String rst = getParamValue(SystemParamHolder.Key.VOICE_MODEL_TOGGER);
		if(StringUtils.isEmpety(rst) || Value.FALSE.equals(rst)){
			return false;
		}else{
			return true;
		}
	}
	
	public static void setVoiceModIsCall(){
		saveOrUpdate(SystemParamHolder.Key.VOICE_MODEL_TOGGER, Value.TRUE);
	}
	
	public static void setVoiceModIsMusic(){
		saveOrUpdate(SystemParamHolder.Key.VOICE_MODEL_TOGGER, Value.FALSE);
	}
	
	/**
	 * The APK name itself is the preference key. A missing value ("") or non-numeric text fails
	 * parsing and yields 0.
	 */
	public static  long getVersionContentLenggth(String apkName){
		long rst = 0;
		try{
			rst = Long.valueOf(SystemParamHolder.getParamValue(apkName));
		}catch(Exception e){}
		return rst;
	}
	
	public static  void saveVersion(String apkName , long contentLength){
		SystemParamHolder.saveOrUpdate(apkName, contentLength + "");
	}
	
	/**
	 * Preference keys; they all live in the file named by SHARED_PREFERENCE_FILE_NAME.
	 */
	public interface Key{
		String SHARED_PREFERENCE_FILE_NAME = "system_params";
		String FIRST_RUN_OVER = "sys_first_run_over";
		String LAST_SHAKE_GIFT_TIME = "last_share_gift_time";
		String NEWS_FLASH_SYNC_TIME = "news_flash_sync_time";
		String LAST_TRAFFIC_MAP_IMAGE_NAME = "last_traffic_map_image_name";
		String LAST_LOCATION_ON_MAP_JSON = "last_location_on_map";
		String VOICE_MODEL_TOGGER = "voice_model";
		String IN_JGZX_MUST_TO_CHAT = "IN_JGZX_MUST_TO_CHAT";
		
	}
	
	/**
	 * Stored boolean encoding; readers treat anything other than FALSE or empty as true.
	 */
	public interface Value{
		String TRUE = "T";
		String FALSE = "F";
	}
}
