// Stand-in for ShareSDK's OnekeyShare: it signs in to no platform and posts nothing; show() hands the
// title, text and link to the system share chooser, and no platform is picked, so the callback is not called.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String text;

	public void setTitle(String s) {
		title = s;
	}

	public void setTitleUrl(String s) {
	}

	public void setText(String s) {
		text = s;
	}

	public void setImagePath(String s) {
	}

	public void setImageUrl(String s) {
	}

	public void setSite(String s) {
	}

	public void setSiteUrl(String s) {
	}

	/**
	 * Ignored here: show() passes only the title and text, so the link OnekeyShare would share is
	 * dropped.
	 */
	public void setUrl(String s) {
	}

	public void setSilent(boolean b) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
