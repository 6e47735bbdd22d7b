/*
 * A dialog fragment that shows one message with a cancel button and dismisses itself after a
 * delay. showDelay shows it through the activity's fragment manager and posts a delayed runnable.
 * The runnable messages a main-looper Handler, which calls cancel. The isShowing flag keeps a
 * second show from stacking and keeps the timer and the button from both dismissing.
 */
package com.drarazo.jglh.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuToastDialog extends DialogFragment {
	
	public static String TAG = BuToastDialog.class
			.getSimpleName();

	public boolean isShowing() {
		return isShowing;
	}

	private boolean isShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate so it is in place before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.bu_alert_toast, container,
				false);
		initView(dialogView);
		return dialogView;
	}

	private TextView messageView;
	private String alert_message;

	/**
	 * This needs getDialog() to be non-null, so it is called from onCreateView. alert_message is
	 * read only here, so setMessage after the view exists does not change the text.
	 */
	public void initView(View v) {
		getDialog().getWindow().setBackgroundDrawableResource(
				R.color.transparent);

		messageView = (TextView) v.findViewById(R.id.alert_message);
		messageView.setText(alert_message);
		v.findViewById(R.id.alert_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
					}
				});
	}

	public void show(String message, int delay, FragmentActivity activity) {
		this.alert_message = message;
		showDelay(delay, activity);
	}

	public void setMessage(String message) {
		alert_message = message;
	}

	/**
	 * The string-resource variant always uses an 800 ms delay.
	 */
	public void show(int resourceId, FragmentActivity activity) {
		alert_message = activity.getResources().getString(resourceId);
		showDelay(800, activity);
	}

	/**
	 * cancel does nothing once dismissed, so a late timer message after a button tap is harmless.
	 */
	public void cancel() {
		if (isShowing) {
			this.dismiss();
			isShowing = false;
		}

	}

	private Handler handler;
	private static final int CLOSED_WHAT = 0x1001;

	/**
	 * The delay is in milliseconds. The Handler is bound to the main looper, so cancel runs on the
	 * UI thread. A call while the dialog is showing is ignored, including its delay.
	 */
	public void showDelay(int delay, FragmentActivity activity) {
		if (!isShowing) {
			this.show(activity.getSupportFragmentManager(), TAG);
			isShowing = true;
			if (handler == null) {
				handler = new Handler();
			}
			handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					cancel();
					return true;
				}
			});

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(CLOSED_WHAT);
				}
			}, delay);

		}
	}
}
