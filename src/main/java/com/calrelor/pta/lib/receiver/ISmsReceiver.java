package com.calrelor.pta.lib.receiver;

/**
 * 短信接收回调
 * 
 *
 */
public interface ISmsReceiver {
	
	
	/**
	 * <li>当接收到短信时的action
	 * 
	 */
	public static final String SMS_RECEIVED_ACTION="android.provider.Telephony.SMS_RECEIVED";
	
	/**
	 * <li>接收到短信的广播之后，将号码以及短信内容返回。
	 * 
	 * @param phoneId 目标手机号码
	 * @param body  短信内容
	 */
	public  void smsCallBack(String phoneId,String body);

	
	
}
