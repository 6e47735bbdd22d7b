/*
 * A plain Dialog whose chained setters store title, message, button texts, click listeners and
 * visibility flags, which initView then applies to the bu_alert_window2 views. initView runs only
 * from onCreate, so values set after the dialog is first created never reach the views. Texts that
 * are null or only whitespace leave the layout's own text in place.
 */
package com.drarazo.jglh.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarazo.pta.R;

public class AlertDialogCom extends Dialog {

	public static String TAG = AlertDialogCom.class.getSimpleName();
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
	private DialogInterface.OnClickListener btnOkListener;

	private DialogInterface.OnClickListener btnCancelListener;

	public int getButtonSign() {
		return buttonSign;
	}

	public void setButtonSign(int buttonSign) {
		this.buttonSign = buttonSign;
	}

	public AlertDialogCom setBtnOkListener(
			DialogInterface.OnClickListener btnOkListener) {
		this.btnOkListener = btnOkListener;
		return this;
	}

	public AlertDialogCom setBtnCancelListener(
			DialogInterface.OnClickListener btnCancelListener) {
		this.btnCancelListener = btnCancelListener;
		return this;
	}

	/**
	 * Delegates to Dialog.setCancelable, which controls whether the back key can dismiss the
	 * dialog.
	 */
	public AlertDialogCom setCloseable(boolean isCancelable) {
		super.setCancelable(isCancelable);
		return this;
	}

	public boolean isCancelButtonVisible() {
		return isCancelButtonVisible;
	}

	public AlertDialogCom setCancelButtonVisible(boolean isCancelButtonVisible) {
		this.isCancelButtonVisible = isCancelButtonVisible;
		return this;
	}

	public AlertDialogCom setTitle_str(String title_str) {
		this.title_str = title_str;
		return this;
	}

	public AlertDialogCom setMessage_str(String message_str) {
		this.message_str = message_str;
		return this;
	}

	public AlertDialogCom setOKText(String ok_str) {
		this.ok_str = ok_str;
		return this;
	}

	public AlertDialogCom setCancelText(String cancel_str) {
		this.cancel_str = cancel_str;
		return this;
	}

	public AlertDialogCom(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout; texts, listeners and visibility are applied in initView.
		setContentView(R.layout.bu_alert_window2);
		initView();
	}

	protected void initView() {
		// The window background is made transparent so only the layout's own drawing is visible.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		textTitle = (TextView) findViewById(R.id.bu_title);
		if (title_str != null && title_str.trim().length() > 0) {
			textTitle.setText(title_str);
		}
		textMessage = (TextView) findViewById(R.id.bu_message);
		if (message_str != null && message_str.trim().length() > 0) {
			textMessage.setText(message_str);
		}

		btnOK = (Button) findViewById(R.id.btn_ok);
		if (ok_str != null && ok_str.trim().length() > 0) {
			btnOK.setText(ok_str);
		}
		// The DialogInterface listener is cast to View.OnClickListener. A non-null listener must
		// implement both interfaces, or a ClassCastException is thrown here; null simply removes
		// click handling.
		btnOK.setOnClickListener((View.OnClickListener) btnOkListener);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		if (cancel_str != null && cancel_str.trim().length() > 0) {
			btnCancel.setText(cancel_str);
		}
		btnCancel.setOnClickListener((View.OnClickListener) btnCancelListener);

		if (isCancelButtonVisible) {
			btnCancel.setVisibility(View.VISIBLE);
		} else {
			btnCancel.setVisibility(View.GONE);
		}

		// Runs after the visibility flag, so buttonSign 2 hides Cancel even when
		// isCancelButtonVisible is true. buttonSign 1 hides OK, and other values change nothing.
		if (buttonSign == 1) {
			btnOK.setVisibility(View.GONE);
		} else if (buttonSign == 2) {
			btnCancel.setVisibility(View.GONE);
		}
	}

	public String getMessage_str() {
		return message_str;
	}

}
