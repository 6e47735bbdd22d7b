/*
 * Toast with a custom layout holding a message line and a cancel button, shown centered for the
 * short duration. The show overloads set the message first, while setMessage only updates the
 * text.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarazo.pta.R;

public class BuToast extends Toast {

	private TextView alert_message;

	public BuToast(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, since the view is handed to the Toast through setView.
		final View v = li.inflate(R.layout.bu_alert_toast, null);

		alert_message = (TextView) v.findViewById(R.id.alert_message);
		v.findViewById(R.id.alert_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hides this toast before its duration ends.
				BuToast.this.cancel();
			}
		});

		setView(v);
		setDuration(Toast.LENGTH_SHORT);

		setGravity(Gravity.CENTER, 0, 0);
	}

	public void show(String text) {
		alert_message.setText(text);
		super.show();
	}

	public void setMessage(String text) {
		alert_message.setText(text);
	}

	public void show(int resId) {
		alert_message.setText(resId);
		super.show();
	}
}
