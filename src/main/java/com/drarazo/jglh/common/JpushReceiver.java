/*
 * Receives JPush broadcasts and acts only when the user opens a notification. Other actions,
 * including custom messages, are accepted and ignored. On open, the notification's extras JSON is
 * parsed into a JpushMessage. If a task of this app is found, JpushMessageTool navigates at once.
 * Otherwise MainActivity is started, carrying the message and a jpushcoming_app_noopen flag in its
 * extras.
 */
package com.drarazo.jglh.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.ads.JpushMessage;
import com.drarazo.jglh.MainActivity;

import java.util.List;

public class JpushReceiver extends BroadcastReceiver {
	private JpushMessage mJpushMessage = null;
	private Gson gson = new Gson();


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			printMessageBundle(context, bundle);


		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
		} else {
		}
	}

	private void printMessageBundle(Context context, Bundle bundle) {
		// EXTRA_EXTRA holds the custom key-value JSON sent with the notification. The parsed
		// result is kept in a field and overwritten on each open.
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		mJpushMessage = gson.fromJson(extras, JpushMessage.class);

		if (isRuning(context)) {	
			JpushMessageTool mJpushMessageTool = new JpushMessageTool(context,mJpushMessage);
			mJpushMessageTool.processByMsgType();
		} else {
			Intent intent  =  new Intent(context, MainActivity.class);
			Intent i = new Intent(context, MainActivity.class);
			// The original broadcast bundle is reused, so MainActivity receives the JPush extras
			// along with the two added keys.
			bundle.putBoolean("jpushcoming_app_noopen", true);
			bundle.putSerializable("mJpushMessage", mJpushMessage);
			i.putExtras(bundle) ;
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
	
    /**
     * Scans up to 100 running tasks and returns true only when one has both its top and base
     * activity in the package com.drarazo.pta. A task with only one of the two in that package
     * does not count.
     */
    public boolean isRuning( Context mcontext ){
        boolean isAppRunning = false;
            ActivityManager activityManager = (ActivityManager)mcontext.getSystemService (Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.topActivity.getPackageName().equals("com.drarazo.pta") && info.baseActivity.getPackageName().equals("com.drarazo.pta")) {  
                    isAppRunning = true;  
                    break;  
                }  
            }  
        return isAppRunning;
    }
	

}
