/*
 * Keeps small app settings as strings in the private "system_params" SharedPreferences file:
 * first-run and voice-mode flags, the news-flash sync time, the shake-gift timestamp, the last map
 * point as JSON, and content lengths keyed by version string. Every getter reads through
 * getParamValue, which yields an empty string for a missing key, and every setter writes through
 * saveOrUpdate. The empty checks below are therefore how each method chooses its default. Numbers
 * are stored as decimal text and parsed back with Long.valueOf.
 */
package com.drarazo.pta.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.esri.core.geometry.Point;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.GisHolder;
import com.calrelor.pta.lib.misc.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SystemParamHolder {
	
	public interface Key{
		public static final String SHARED_PREFERENCE_FILE_NAME         = "system_params";
		public static final String NEWS_FLASH_SYNC_TIME               = "news_flash_sync_time";  
		public static final String LAST_TRAFFIC_MAP_IMAGE_NAME         = "last_traffic_map_image_name";
		public static final String LAST_SHAKE_GIFT_TIME                = "last_share_gift_time"; 
		public static final String LAST_LOCATION_ON_MAP_JSON           = "last_location_on_map";
		public static final String VOICE_MODEL_TOGGER                 = "voice_model";
		public static final String  FIRST_RUN_OVER                     = "sys_first_run_over";
	}
	
	public interface Value{
		public static final String TRUE = "T";
		public static final String FALSE = "F";
	}
	 
	/**
	 * True for any stored value other than empty or "F", so a missing key reads as first run not
	 * yet over.
	 */
	public static boolean isFistRunOvered(){
		String va = getParamValue(Key.FIRST_RUN_OVER);
		return !StringUtils.isEmpety(va) && !Value.FALSE.equals(va);
	}
	 
	
	/**
	 * Compares the milliseconds since the stored timestamp with
	 * PtaApplication.getShakeGiftNextTime(). A missing value counts as 0, so with no record the
	 * elapsed time is the whole current epoch time and the result is true for any smaller
	 * interval. A non-numeric stored value makes Long.valueOf throw NumberFormatException.
	 */
	public static boolean canShakeGift(){ 
		boolean rst = false;
		String va = getParamValue(SystemParamHolder.Key.LAST_SHAKE_GIFT_TIME);
		if (StringUtils.isEmpety(va)) {
			va = "0";
		}
		
		if(System.currentTimeMillis() - Long.valueOf(va) > PtaApplication.getShakeGiftNextTime()){
			rst = true;
		};
		return rst;
	}
	
 
	public static void setNewsFlashSynctimes(long value){
		saveOrUpdate(Key.NEWS_FLASH_SYNC_TIME, String.valueOf(value));
	}
	
	/**
	 * Returns -1 when no sync time has been stored.
	 */
	public static long getNewsFlashSynctimes(){ 
		String v = getParamValue(Key.NEWS_FLASH_SYNC_TIME);
		if (StringUtils.isEmpety(v)) {
			v = "-1";
		}
		return Long.valueOf(v); 
	}
	
	
	public static String lastTrafficMapImageName(){
		return getParamValue(Key.LAST_TRAFFIC_MAP_IMAGE_NAME);
	}
	
	/**
	 * Returns the interval minus the elapsed time, which is the milliseconds left before
	 * canShakeGift turns true. With an interval of 60000 and a timestamp 15000 ms old this gives
	 * 45000. canShakeGift becomes true once this drops below zero. With no stored time the result
	 * is hugely negative, because elapsed time is then measured from 0.
	 */
	public static long lastShakeGiftTimeCountDownTime(){
		String va = getParamValue(SystemParamHolder.Key.LAST_SHAKE_GIFT_TIME);
		if (StringUtils.isEmpety(va)) {
			va = "0";
		}
		 
		return PtaApplication.getShakeGiftNextTime() - (System.currentTimeMillis() - Long.valueOf(va));
	}
	
	/**
	 * Normalises the point with GisHolder.checkGeometryPoint, then stores it as a JSON object with
	 * x and y. If building the JSON throws, the exception is swallowed and the previously stored
	 * value stays.
	 */
	public static void setLasterPointer(Point point){
		Point point1 = GisHolder.checkGeometryPoint(point);
		JSONStringer jsonStringer = new JSONStringer();
		try {
			jsonStringer.object();
			jsonStringer.key("x").value(point1.getX());
			jsonStringer.key("y").value(point1.getY());
			jsonStringer.endObject();
			saveOrUpdate(Key.LAST_LOCATION_ON_MAP_JSON, jsonStringer.toString());
		} catch (JSONException e) {}
	}
	
	/**
	 * Missing or unparsable JSON leaves x and y at 0. A JSONException after x was read keeps that
	 * x with y at 0. The point is then normalised and replaced by the fixed default whenever
	 * GisHolder.isValidateData rejects it.
	 */
	public static Point getLasterPointer(boolean toMecha){
		double x=0d,y=0d;
		String va = getParamValue(Key.LAST_LOCATION_ON_MAP_JSON);
		if (!StringUtils.isEmpety(va)) {
			try {
				JSONObject jsonObject = new JSONObject(va);
				x = jsonObject.getDouble("x");
				y = jsonObject.getDouble("y");
			} catch (JSONException e) { }
		}  
		
		Point point =new Point(x, y);
		
		point = GisHolder.checkGeometryPoint(point);
		// fall back to a default location when nothing valid was stored
		if(!GisHolder.isValidateData(point)){
			point.setX(113.678165);
			point.setY(34.766828);
		}
		
		return  point;
	}
		
	/**
	 * Each call opens a new editor, puts one string and commits it synchronously on the calling
	 * thread.
	 */
	public static void saveOrUpdate(String key,String value){
		SharedPreferences shared = PtaApplication.getApplication().getSharedPreferences(Key.SHARED_PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putString(key, value);
		editor.commit();
	}  
	
	/**
	 * Returns "" for an absent key, the value every caller treats as unset.
	 */
	public static String getParamValue(String key){
		return PtaApplication.getApplication().getSharedPreferences(Key.SHARED_PREFERENCE_FILE_NAME,Context.MODE_PRIVATE).getString(key, "");
	}
	
	/**
	 * Defaults to false when unset; setVoiceModIsCall stores "T" and setVoiceModIsMusic stores
	 * "F".
	 */
	public static boolean isCallVoiceModel(){
		String rst = getParamValue(Key.VOICE_MODEL_TOGGER);
		return !StringUtils.isEmpety(rst) && !Value.FALSE.equals(rst);
	}
	
	public static void setVoiceModIsCall(){ 
		saveOrUpdate(Key.VOICE_MODEL_TOGGER, Value.TRUE);
	}
	
	public static void setVoiceModIsMusic(){
		saveOrUpdate(Key.VOICE_MODEL_TOGGER, Value.FALSE);
	}
	
	/**
	 * The version string itself is the key. A missing entry returns "", which Long.valueOf
	 * rejects, so the caught exception yields 0, as does any non-numeric value.
	 */
	public static long getVersionContentLenggth(String version){
		long rst = 0l;
		try {
			rst = Long.valueOf(getParamValue(version));
		} catch (Exception e) { } 
		return rst;
	}
	
	/**
	 * Writes under the raw version string, which shares the key space with the fixed keys in Key.
	 */
	public static void saveVersion(String version,long contentLength){
		saveOrUpdate(version, String.valueOf(contentLength));
	}

}
