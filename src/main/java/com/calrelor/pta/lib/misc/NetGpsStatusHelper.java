/*
 * Answers on-demand questions about location providers and connectivity by querying the system
 * LocationManager and ConnectivityManager through the given Context. Nothing is cached, so each
 * call reflects the state at that moment. The Wi-Fi check is the only method that takes no
 * argument; it reads the manager from the application object instead.
 */
package com.calrelor.pta.lib.misc;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarazo.jglh.RadioApplication;

import java.lang.ref.WeakReference;

/**
 * <li>GPS和网络状态
 *
 */
public final class NetGpsStatusHelper {
	
	public static boolean isGPSEnabled (Context ctx){
		Context mCtx=new WeakReference<Context>(ctx).get();
		return ((LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		
	}
	/**
	 * 判断gps或网络定位是否可用
	 */
	public static  boolean isLocationEnable(Context ctx){

		Context mCtx=new WeakReference<Context>(ctx).get();
		LocationManager locMgr=(LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE);
		// True if either provider is enabled, so a device with GPS off but network location on
		// still counts as location-enabled.
		return  locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	/**
	 * @Params  ctx
	 * @return true:Internet  is avaliable
	 * 			false :Internet is not available
	 */
	public static boolean isNetworkAvailable(Context ctx){
		Context mCtx = new WeakReference<Context>(ctx).get();
		return hasInternet(mCtx);
	}
	
	private static boolean hasInternet(Context context) {
	    ConnectivityManager manager = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean isInternetConnected = false;
	    // The active network is null when there is no default network, and then the method returns
	    // false.
	    if (manager.getActiveNetworkInfo() != null) {
	        isInternetConnected = manager.getActiveNetworkInfo().isAvailable();
	    }
	    return isInternetConnected;
	}
	
	public static  boolean isWIFIConnection(){
		NetworkInfo info = ((ConnectivityManager) RadioApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Requires an active network that is both connected and of Wi-Fi type, so a connected
		// mobile network returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		
	}
	

}
