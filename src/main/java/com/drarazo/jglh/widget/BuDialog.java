/*
 * An AlertDialog built with the Bu_Dialog theme that keeps its construction context for
 * subclasses; dismiss only delegates to the parent.
 */
package com.drarazo.jglh.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.drarazo.pta.R;

public class BuDialog extends AlertDialog
{
	protected Context context;

	public BuDialog(Context context)
	{
		super(context, R.style.Bu_Dialog);
		this.context = context;
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}
}
