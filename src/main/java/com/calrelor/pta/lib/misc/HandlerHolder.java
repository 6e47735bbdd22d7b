/*
 * Builds the broadcast action strings for SMS sent and delivered reports by appending suffixes to
 * one shared prefix.
 */
package com.calrelor.pta.lib.misc;

/**
 * 常量
 * 
 * 
 */
public interface HandlerHolder {
	
	String ACTION_PREFIX = "com.calrelor.pta.zhixing";
	
	/**
	 * <li>Intent 中关于短信监听的action
	 * 
	 */
	public interface IntentAction{
		String SMS_SEND_ACTIOIN = ACTION_PREFIX+".sms.SEND_ACTION";
		String SMS_DELIVERED_ACTIOIN = ACTION_PREFIX+".sms.DELIVER_ACTION";
		
	}
}
