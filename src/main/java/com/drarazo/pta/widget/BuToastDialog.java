/*
 * Shows a short message in a dialog that closes itself 800 ms after each show() call, or sooner
 * from its cancel button. show() starts a Timer whose task sends a message to a Handler on the
 * main looper, and that handler cancels the dialog there. The dialog and message view are static,
 * so each new instance replaces them for every instance.
 */
package com.drarazo.pta.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drarazo.pta.R;

import java.util.Timer;
import java.util.TimerTask;

public class BuToastDialog {
	private static TextView alert_message;
	private static Dialog dialog;
	private static final int CLOSED_WHAT = 4097;

	public BuToastDialog(Context ct) {
		dialog = new Dialog(ct, R.style.IPone_Dialog_Bg);
		dialog.setContentView(R.layout.bu_alert_toast);
		alert_message = (TextView) dialog.findViewById(R.id.alert_message);
		dialog.findViewById(R.id.alert_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		handler = new Handler(ct.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				timer.cancel();
				return false;
			}
		});
	}

	public void show(String msg) {
		alert_message.setText(msg);
		this.show();
	}

	public void setMessage(String msg) {
		alert_message.setText(msg);
	}

	public void show(int msg) {
		alert_message.setText(msg);
		this.show();
	}

	public void cancel() {
		timer.cancel();
		dialog.cancel();
	}

	private Timer timer = new Timer();
	private Handler handler;

	public void show() {
		dialog.show();
		// Cancelling drops a pending close from an earlier show(), so the 800 ms restart from this
		// call. A cancelled Timer cannot schedule again, hence the new one.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(CLOSED_WHAT);
			}
		}, 800);
	}
}
