/*
 * Callback pair for network availability changes, left for subclasses of NetworkListenerService to
 * implement.
 */
package com.calrelor.pta.lib.service;

/**
 * <li>网络监听器
 * 
 */
public interface NetworkListener {
	
	void onConnected();
	void onDisConnected();
}
