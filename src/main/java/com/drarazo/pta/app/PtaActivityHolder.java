/*
 * Wires an action bar's home button to a back behaviour. toBackAction installs a ToBackAction with
 * a blank label and the back icon. When the button is tapped, that action passes the activity to a
 * ToBackListener, whose default implementation finishes it.
 */
package com.drarazo.pta.app;

import android.app.Activity;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.widget.BuActionBar;

import java.lang.ref.WeakReference;

public class PtaActivityHolder {

	/**
	 * Subclass this and override performAction to run extra steps before or instead of the default
	 * finish.
	 */
	public static class ToBackListener {
		public void performAction(Activity activity) {
			activity.finish();
		}
	}

	private class ToBackAction extends BuActionBar.AbstractAction {
		/**
		 * A weak reference does not keep the activity reachable on its own.
		 */
		private WeakReference<Activity> activity = null;
		private ToBackListener backListener = null;

		public ToBackAction(final Activity activity, final String text,
				final ToBackListener backListener) {
			super(null, text);
			this.activity = new WeakReference<Activity>(activity);
			this.backListener = backListener;
		}

		@Override
		public void performAction(final View view) {
			this.backListener.performAction(this.activity.get());
		}
	}

	public void toBackAction(final Activity activity,
			final BuActionBar actionBar, final ToBackListener backListener) {
		actionBar.setHomeAction(new ToBackAction(activity, activity.getString(R.string.prompt_blank), backListener), activity.getResources().getDrawable(R.drawable.bu_btn_back));
	}

}
