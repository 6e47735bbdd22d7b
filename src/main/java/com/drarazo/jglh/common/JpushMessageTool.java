/*
 * Turns an opened push message into navigation. processByMsgType reads the message's numeric type
 * and starts the main screen, an action detail, a news detail or a link page. Both the message and
 * the context come from the two-argument constructor. The no-argument form leaves them null, and
 * processing then does nothing. Every start adds FLAG_ACTIVITY_NEW_TASK because the context may be
 * a receiver's rather than an activity's.
 */
package com.drarazo.jglh.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.ads.JpushMessage;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.action.ActionDetailActivity;
import com.drarazo.jglh.action.NewsDetailActivity;

public class JpushMessageTool {

	private JpushMessage mJpushMessage = null;
	private Context mContext = null;

	public static final int JMEG_TYPE_TEXT = 1; 
	public static final int JMEG_TYPE_ACTION = 2; 
	public static final int JMEG_TYPE_NEW = 3;
	public static final int JMEG_TYPE_LINK = 4;

	public JpushMessageTool() {

	}

	public JpushMessageTool(Context context, JpushMessage jpushMessage) {
		mJpushMessage = jpushMessage;
		mContext = context;
	}

	public void processByMsgType() {
		try {
			if (mJpushMessage != null && mContext != null) {
				// A type that is not a number throws, and the exception is swallowed, so nothing
				// starts. Any number not listed falls back to the main screen, the same as type 1.
				switch (Integer.parseInt(mJpushMessage.getType())) {
				case JMEG_TYPE_TEXT:
					showApp();
					break;
				case JMEG_TYPE_ACTION:
					showAction();
					break;
				case JMEG_TYPE_NEW:
					showNews();
					break;
				case JMEG_TYPE_LINK:
					showLink();
					break;
				default:
					showApp();
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	private void showNews() {
		try {
			 Intent intent = new Intent(mContext, NewsDetailActivity.class);
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 Bundle bundle = new Bundle();
			 bundle.putBoolean("isFromJmsg", true);
			 // Only the business id is passed, under newID, and isFromJmsg marks that the bundle
			 // holds no News object.
			 bundle.putString("newID",mJpushMessage.getBusiId() );
			 bundle.putBoolean("isBack", true);
			 bundle.putBoolean("isShare", true);
			 intent.putExtras(bundle);
			 mContext.startActivity(intent);
		} catch (Exception e) {

		}
	}

	private void showLink() {
		try {
			Action mAction = new Action();
			Intent intent = new Intent(mContext, ActionDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// Link messages carry their own url and title, so a fresh Action is built from them
			// and sharing is turned off.
			mAction.setUrl(mJpushMessage.getLink());
			mAction.setTitle(mJpushMessage.getTitle());
			bundle.putSerializable("action", mAction);
			bundle.putBoolean("isBack", true);
			bundle.putBoolean("isShare", false);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} catch (Exception e) {

		}
	}

	private void showAction() {
		 try {
		 Intent intent = new Intent(mContext, ActionDetailActivity.class);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 Bundle bundle = new Bundle();
		 bundle.putBoolean("isFromJmsg", true);
		 bundle.putString("actionID", mJpushMessage.getBusiId());
		 bundle.putBoolean("isBack", true);
		 bundle.putBoolean("isShare", true);
		 intent.putExtras(bundle);
		 mContext.startActivity(intent);
		 } catch (Exception e) {
		
		 }
	}

	private void showApp() {
		 Intent i = new Intent(mContext, MainActivity.class);
		 // CLEAR_TOP finishes the activities above an existing MainActivity in the task instead of
		 // stacking another copy.
		 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 mContext.startActivity(i);
	}

}
