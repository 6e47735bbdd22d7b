/*
 * Builds a title-less Dialog from a layout, fills in the title and message, and wires both buttons
 * to a listener. The caller shows the dialog, and the listener decides when it closes.
 */
package com.drarazo.pta.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drarazo.pta.R;

/**
 * A confirm dialog (bu_alert_dailog): a title, a message, and cancel and confirm buttons.
 */
public final class BuAlertDailog {

	/**
	 * Only a static builder, so no instances.
	 */
	private BuAlertDailog() {
	}

	/**
	 * What the two buttons do; each gets the dialog, which it dismisses itself.
	 */
	public static abstract class AlertOkAndCancelListener {

		/**
		 * Neither button dismisses the dialog by itself; the dialog stays open until a handler
		 * calls dismiss or cancel on the DialogInterface it gets.
		 */
		public abstract void onConfirm(DialogInterface dialog);

		public abstract void onCancel(DialogInterface dialog);

		/**
		 * The confirm button's label; null keeps R.string.prompt_confirm.
		 */
		public String getConfirmTxt() {
			return null;
		}
	}

	/**
	 * Builds the dialog; the caller shows it.
	 */
	public static Dialog builder(Context context, String title, String message, final AlertOkAndCancelListener listener) {
		final Dialog dialog = new Dialog(context);
		// Must be requested before setContentView, or the Dialog throws. It leaves the layout's
		// own title view as the only title.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bu_alert_dailog);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
		// getConfirmTxt is called twice, so an override should return the same text each time.
		if (listener.getConfirmTxt() != null) {
			confirm.setText(listener.getConfirmTxt());
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm(dialog);
			}
		});
		// The cancel label always comes from the layout.
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(dialog);
			}
		});
		return dialog;
	}
}
