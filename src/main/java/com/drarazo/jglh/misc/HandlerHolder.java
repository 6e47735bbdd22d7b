/*
 * Shared constants: an action prefix, the SMS sent and delivered intent actions built from it, and
 * the TOAST message code.
 */
package com.drarazo.jglh.misc;

public interface HandlerHolder {
	public static final String ACTION_PREFIX = "com.calrelor.pta.zhixing";
	public interface IntentAction{
		String SMS_SEND_ACTIOIN = ACTION_PREFIX + ".sms.SEND_ACTION";
		String SMS_DELIVERED_ACTIOIN = ACTION_PREFIX + ".sms.DELIVER_ACTION";
	}
	
	/**
	 * Evaluates to 257; ToastHolder uses it as Message.what.
	 */
	public static final int TOAST = 1 << 8 | 1;

	

}
