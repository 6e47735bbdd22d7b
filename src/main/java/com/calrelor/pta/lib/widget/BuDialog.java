/*
 * An AlertDialog fixed to the Bu_Dialog style that keeps its Context in a protected field for
 * subclasses.
 */
package com.calrelor.pta.lib.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.calrelor.pta.lib.R;

public class BuDialog extends AlertDialog {
	
	protected Context context;

	public BuDialog(Context context) {
		super(context, R.style.Bu_Dialog);
		this.context = context;
	}

	public void dismiss() {
		super.dismiss();
	}
}
