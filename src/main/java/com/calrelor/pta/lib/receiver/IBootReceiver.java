package com.calrelor.pta.lib.receiver;

import android.content.Intent;

/**
 * Callback for the device boot broadcast named by BOOT_COMPLETED_ACTION.
 */
public interface IBootReceiver {
	
	
	/** 
	 * <li> 开机启动的action
	 */
	public static final String BOOT_COMPLETED_ACTION ="android.intent.action.BOOT_COMPLETED";
	
	/** 
	 * <li> 开机启动的回调
	 * 
	 * @param intent
	 */
	public void bootCallBack(Intent intent);
	
}
