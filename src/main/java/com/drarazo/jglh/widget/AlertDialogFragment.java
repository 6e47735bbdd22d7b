/*
 * A DialogFragment copy of the same alert: chained setters store texts, View.OnClickListener
 * callbacks and visibility flags, and initView applies them to the bu_alert_window2 layout during
 * onCreateView. The settings live only in instance fields, not in arguments, so they must be set
 * before show. A fragment recreated by the system comes back with the defaults.
 */
package com.drarazo.jglh.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarazo.pta.R;

public class AlertDialogFragment extends DialogFragment
{
	public static String TAG = AlertDialogFragment.class.getSimpleName();
	private String title_str;
	private String message_str;
	private String ok_str;
	private String cancel_str;
	/**
	 * 0是显示取消和确定；1是隐藏确定按钮；2是隐藏取消按钮
	 */
	private int buttonSign = 0;

	/**
	 * Cancel按钮是否显示
	 */
	private boolean isCancelButtonVisible = true;

	private TextView textTitle;
	private TextView textMessage;
	private Button btnOK;
	private Button btnCancel;
	private View.OnClickListener btnOkListener;

	private View.OnClickListener btnCancelListener;

	public int getButtonSign()
	{
		return buttonSign;
	}

	public void setButtonSign(int buttonSign)
	{
		this.buttonSign = buttonSign;
	}

	public AlertDialogFragment setBtnOkListener(View.OnClickListener btnOkListener)
	{
		this.btnOkListener = btnOkListener;
		return this;
	}

	public AlertDialogFragment setBtnCancelListener(
			View.OnClickListener btnCancelListener)
	{
		this.btnCancelListener = btnCancelListener;
		return this;
	}

	public AlertDialogFragment setCloseable(boolean isCancelable)
	{
		super.setCancelable(isCancelable);
		return this;
	}

	public boolean isCancelButtonVisible()
	{
		return isCancelButtonVisible;
	}

	public AlertDialogFragment setCancelButtonVisible(
			boolean isCancelButtonVisible)
	{
		this.isCancelButtonVisible = isCancelButtonVisible;
		return this;
	}

	public AlertDialogFragment setTitle_str(String title_str)
	{
		this.title_str = title_str;
		return this;
	}

	public AlertDialogFragment setMessage_str(String message_str)
	{
		this.message_str = message_str;
		return this;
	}

	public AlertDialogFragment setOKText(String ok_str)
	{
		this.ok_str = ok_str;
		return this;
	}

	public AlertDialogFragment setCancelText(String cancel_str)
	{
		this.cancel_str = cancel_str;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the dialog is created, which is why it is in onCreate and not in
		// onCreateView.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.bu_alert_window2, container,
				false);
		initView(view);
		return view;
	}

	protected void initView(View view)
	{
		// getDialog() is non-null only when the fragment is shown as a dialog through show().
		// Adding the fragment as an ordinary embedded fragment would fail here.
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		textTitle = (TextView) view.findViewById(R.id.bu_title);
		if (title_str != null && title_str.trim().length() > 0)
		{
			textTitle.setText(title_str);
		}
		textMessage = (TextView) view.findViewById(R.id.bu_message);
		if (message_str != null && message_str.trim().length() > 0)
		{
			textMessage.setText(message_str);
		}

		btnOK = (Button) view.findViewById(R.id.btn_ok);
		if (ok_str != null && ok_str.trim().length() > 0)
		{
			btnOK.setText(ok_str);
		}
		// Nothing dismisses the dialog on a click, so each listener must call dismiss() itself
		// when needed.
		btnOK.setOnClickListener(btnOkListener);

		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		if (cancel_str != null && cancel_str.trim().length() > 0)
		{
			btnCancel.setText(cancel_str);
		}
		btnCancel.setOnClickListener(btnCancelListener);

		if (isCancelButtonVisible)
		{
			btnCancel.setVisibility(View.VISIBLE);
		} else
		{
			btnCancel.setVisibility(View.GONE);
		}

		// Applied after the Cancel flag: 1 hides OK, 2 hides Cancel regardless of
		// isCancelButtonVisible, and other values change nothing.
		if (buttonSign == 1)
		{
			btnOK.setVisibility(View.GONE);
		} else if (buttonSign == 2)
		{
			btnCancel.setVisibility(View.GONE);
		}
	}

	public String getMessage_str()
	{
		return message_str;
	}

}
