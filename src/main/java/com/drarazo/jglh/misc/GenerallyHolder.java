/*
 * Gathers static helpers used across the app: string and boolean flags in the private "radio_pref"
 * SharedPreferences file, filtering a view's direct children by type, AlertDialogFragment prompts,
 * random integers, and read markers for news items. The getP/setP keys and the "first_time_" flags
 * live in that same file, so they share one key space. Read markers go to the app's key-value
 * cache instead, and each key includes the current user id so every account tracks its own reads.
 * The dialog helpers need either a live MainActivity or a caller-supplied FragmentActivity or
 * FragmentManager to attach to.
 */
package com.drarazo.jglh.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.persistence.IKVCachePersistence;
import com.drarazo.jglh.widget.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class GenerallyHolder {

	public static final String KEY_ADPICURL = "prop_adjglh_pic_url" ;
	public static final String KEY_ZXADPICURL = "prop_zxadjglh_pic_url" ;
	public static final String KEY_AD_INFO = "prop_adjglh_info_url" ;
	
	  /**
	   * A UUID string is 36 characters with four hyphens, so stripping them leaves a 32-character
	   * hex id.
	   */
	  public static String nextSerialNumber() {    
	        UUID uuid = UUID.randomUUID();  
	        return uuid.toString().replaceAll("\\-","") ;
	    }  
	  
	  protected final static String SHAREDPREFERENCES_NAME  = "radio_pref";
	  
		/**
		 * Returns "" for a key that was never set, so callers cannot tell an unset key from a
		 * stored empty string.
		 */
		public static String getP(String key){
			SharedPreferences sharedPreferences = RadioApplication.getApplication().getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);
			String p = sharedPreferences.getString(key,"");
			return p ;
		}
		
		/**
		 * commit() writes to disk synchronously on the calling thread before it returns.
		 */
		public static void setP(String key,String v){
			SharedPreferences sharedPreferences = RadioApplication.getApplication().getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, v);
			editor.commit() ;
		}
	  
		/**
		 * Checks direct children only, not deeper descendants, in child-index order; v must be a
		 * ViewGroup or the cast throws ClassCastException, and the unchecked cast to T cannot fail
		 * because isInstance ran first.
		 */
		public static <T> List<T> getChild(View v, Class<T> clazz){
			 List<T> retarr = new ArrayList<T>() ;
			 ViewGroup viewGroup = (ViewGroup) v ;
			 for (int i = 0; i < viewGroup.getChildCount(); i++) {
				 View child = viewGroup.getChildAt(i);
				 if (clazz.isInstance(child)) {
					 retarr.add((T)child) ;
				}
			 }
			 return retarr ;
		}
	
		 /**
		  * The flag defaults to true, so a key reads as a first run until setFirstTimeRunning
		  * stores false; key "sqlk" is stored as "first_time_sqlk".
		  */
		 public static boolean isFirstTimeRunning(Context context,String key){
				SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);
				return sharedPreferences.getBoolean("first_time_"+key,true) ;
		}
		
		 /**
		  * Nothing in these helpers sets the flag back to true.
		  */
		 public static void setFirstTimeRunning(Context context,String key){
				SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME,Context.MODE_PRIVATE);				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("first_time_"+key, false);
				editor.commit() ;
		}
		 
		 /**
		  * Each pair below is a fixed-key wrapper around isFirstTimeRunning/setFirstTimeRunning.
		  */
		 public static boolean isFirstTimeRunningSQLK(Context context){
			 return isFirstTimeRunning(context, "sqlk") ;
		 }
		 
		 public static void setFirstTimeRunningSQLK(Context context){
			  setFirstTimeRunning(context, "sqlk") ;
		 }
		 
		 public static boolean isFirstTimeRunningZXJL(Context context){
			 return isFirstTimeRunning(context, "zxjl") ;
		 }
		 
		 public static void setFirstTimeRunningZXJL(Context context){
			  setFirstTimeRunning(context, "zxjl") ;
		 }
		 
		 public static boolean isFirstTimeRunningFX(Context context){
			 return isFirstTimeRunning(context, "fx") ;
		 }
		 
		 public static void setFirstTimeRunningFX(Context context){
			  setFirstTimeRunning(context, "fx") ;
		 }
		 
	/**
	 * Fills in the default Chinese prompt title.
	 */
	public static AlertDialogFragment showAlert(String message, final OnClickListener clistener) {
			return showAlert("提示", message, clistener) ;
	}
	
	/**
	 * Shows the dialog on MainActivity's fragment manager; OK dismisses and then calls clistener,
	 * which is invoked without a null check and so must not be null, while the cancel handler runs
	 * no code of its own.
	 */
	public static AlertDialogFragment showAlert(String title, String message, final OnClickListener clistener) {
		    final AlertDialogFragment alert = new AlertDialogFragment() ;
			alert.setTitle_str(title);
			alert.setMessage_str(message);
			alert.setOKText("确定");
			alert.setBtnOkListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
					alert.dismiss();
					clistener.onClick(v);
				}
			});
			alert.setCancelText("取消");
			alert.setButtonSign(2);
			alert.setBtnCancelListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {}
			});
			alert.show(MainActivity.getInstance().getSupportFragmentManager() , "");
			return alert ;
		}
	  
	/**
	 * The v <= 0 guard also keeps the % below from dividing by zero; the generator is reseeded
	 * from the current millisecond, so calls within the same millisecond return the same value.
	 */
	public static int randomInt(int v){
		if (v <= 0) {
			return 0 ;
		}
		Random random = new Random(System.currentTimeMillis());
		int i = random.nextInt() % v;
		return i ;
	}
	
	
	/**
	 * max must be positive or nextInt throws IllegalArgumentException; with min 3 and max 5,
	 * nextInt(5) gives 0..4, % 3 gives 0..2, and adding 3 gives 3..5.
	 */
	public static int randomInt2(final int min, final int max){
		Random random = new Random();
		int s = random.nextInt(max)%(max-min+1) + min;
		return s ;
	}
	
	/**
	 * Fills in the default Chinese OK and cancel captions.
	 */
	public static void showConfirm(FragmentActivity activity,String message,final OnClickListener oklistener,final OnClickListener cancelListener ){
		showConfirmBase(activity, message, "确定" , oklistener, "取消", cancelListener);
	}
	
	/**
	 * Each button dismisses first and then calls its listener only when it is non-null, so passing
	 * null just closes the dialog.
	 */
	public static void showConfirmBase(FragmentActivity activity,String message,final String oktext, final OnClickListener oklistener,final String canceltext, final OnClickListener cancelListener ){
		final AlertDialogFragment alert = new AlertDialogFragment() ;
		alert.setTitle_str("提示");
		alert.setMessage_str(message);
		alert.setOKText(oktext);
		alert.setBtnOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				if (oklistener != null) oklistener.onClick(v);
			}
		});
		alert.setCancelText(canceltext);
		alert.setBtnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				if (cancelListener != null ) cancelListener.onClick(v);
			}
		});
		
		alert.show(activity.getSupportFragmentManager() , "alert");
	}
	
	
	  /**
	   * Keys are prefix + uid + "_" + newsid; for example, uid "u1" and news "42" give
	   * "cache_jglhnews_u1_42".
	   */
	  public static final String CACHE_PREFIX_NEWS ="cache_jglhnews_";
	  
	  public static void setNewsRead(String newsid){
		    IKVCachePersistence kvCache = RadioApplication.getApplication().getKVCachePersistence();
			String uid = RadioApplication.getAuthority().getUid() ;
			String key = CACHE_PREFIX_NEWS+uid+"_"+newsid  ;
	       // The stored value is never read back; isNewsRead only checks that some value exists.
	       kvCache.setKV(key, "1");
	  }
	  
	  public static boolean isNewsRead(String newsid){
		    IKVCachePersistence kvCache = RadioApplication.getApplication().getKVCachePersistence();
			String uid = RadioApplication.getAuthority().getUid() ;
			String key = CACHE_PREFIX_NEWS+uid+"_"+newsid  ;
	        return kvCache.getV(key) != null ;
	  }
	  
	  /**
	   * Same as the FragmentActivity overload, but shows the dialog on the given FragmentManager.
	   */
	  public static void showConfirm(FragmentManager mFragmentManager,String message,final OnClickListener oklistener,final OnClickListener cancelListener ){
		  showConfirmBase(mFragmentManager, message, "确定" , oklistener, "取消", cancelListener);
	  }
	  
	  /**
	   * Both buttons dismiss before calling their listener, and null listeners are skipped.
	   */
	  public static void showConfirmBase(FragmentManager mFragmentManager,String message,final String oktext, final OnClickListener oklistener,final String canceltext, final OnClickListener cancelListener ){
	  		final AlertDialogFragment alert = new AlertDialogFragment() ;
	  		alert.setTitle_str("提示");
	  		alert.setMessage_str(message);
	  		alert.setOKText(oktext);
	  		alert.setBtnOkListener(new OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
	  				alert.dismiss();
	  				if (oklistener != null) { 
	  					oklistener.onClick(v);
					}
	  			}
	  		});
	  		alert.setCancelText(canceltext);
	  		alert.setBtnCancelListener(new OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
	  				alert.dismiss();
	  				if (cancelListener != null ) {
						cancelListener.onClick(v);
					}
	  			}
	  		});
	  		
	  		alert.show(mFragmentManager , "alert");
	  	}
}
