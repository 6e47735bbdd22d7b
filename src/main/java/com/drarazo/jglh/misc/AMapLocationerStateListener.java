/*
 * Callback for state codes broadcast by AMapLocationerTypeS, such as STATE_GPSNETWORK and
 * STATE_GPS.
 */
package com.drarazo.jglh.misc;

public interface AMapLocationerStateListener {
	public void onStateChange(int state);
}
