/*
 * An input variant of the alert fragment whose message view in bu_alert_window3 is an EditText.
 * message_str only pre-fills that field, and getEditMessage_str reads whatever the user has typed.
 * As in the other alert fragments, setters must be called before show, because initView applies
 * the fields once, during onCreateView. The buttons run only the supplied View.OnClickListener
 * callbacks and do not close the dialog themselves.
 */
package com.drarazo.jglh.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarazo.pta.R;

public class AlertEditDialogFragment extends DialogFragment {
	public static String TAG = AlertEditDialogFragment.class.getSimpleName();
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
	private EditText textMessage;
	private Button btnOK;
	private Button btnCancel;
	private View.OnClickListener btnOkListener;

	private View.OnClickListener btnCancelListener;

	public int getButtonSign() {
		return buttonSign;
	}

	public void setButtonSign(int buttonSign) {
		this.buttonSign = buttonSign;
	}

	public AlertEditDialogFragment setBtnOkListener(View.OnClickListener btnOkListener) {
		this.btnOkListener = btnOkListener;
		return this;
	}

	public AlertEditDialogFragment setBtnCancelListener(View.OnClickListener btnCancelListener) {
		this.btnCancelListener = btnCancelListener;
		return this;
	}

	public AlertEditDialogFragment setCloseable(boolean isCancelable) {
		super.setCancelable(isCancelable);
		return this;
	}

	public boolean isCancelButtonVisible() {
		return isCancelButtonVisible;
	}

	public AlertEditDialogFragment setCancelButtonVisible(boolean isCancelButtonVisible) {
		this.isCancelButtonVisible = isCancelButtonVisible;
		return this;
	}

	public AlertEditDialogFragment setTitle_str(String title_str) {
		this.title_str = title_str;
		return this;
	}

	public AlertEditDialogFragment setMessage_str(String message_str) {
		this.message_str = message_str;
		return this;
	}

	public AlertEditDialogFragment setOKText(String ok_str) {
		this.ok_str = ok_str;
		return this;
	}

	public AlertEditDialogFragment setCancelText(String cancel_str) {
		this.cancel_str = cancel_str;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// bu_message in this layout must be an EditText, or the cast in initView throws
		// ClassCastException.
		View view = inflater.inflate(R.layout.bu_alert_window3, container, false);
		initView(view);
		return view;
	}

	protected void initView(View view) {
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		textTitle = (TextView) view.findViewById(R.id.bu_title);
		if (title_str != null && title_str.trim().length() > 0) {
			textTitle.setText(title_str);
		}
		textMessage = (EditText) view.findViewById(R.id.bu_message);
		// A null or blank pre-fill leaves the layout's default content, so the field is not
		// cleared.
		if (message_str != null && message_str.trim().length() > 0) {
			textMessage.setText(message_str);
		}

		btnOK = (Button) view.findViewById(R.id.btn_ok);
		if (ok_str != null && ok_str.trim().length() > 0) {
			btnOK.setText(ok_str);
		}
		btnOK.setOnClickListener(btnOkListener);

		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		if (cancel_str != null && cancel_str.trim().length() > 0) {
			btnCancel.setText(cancel_str);
		}
		btnCancel.setOnClickListener(btnCancelListener);

		if (isCancelButtonVisible) {
			btnCancel.setVisibility(View.VISIBLE);
		} else {
			btnCancel.setVisibility(View.GONE);
		}

		// Same precedence as the other alerts: buttonSign 2 hides Cancel even when its visibility
		// flag is true.
		if (buttonSign == 1) {
			btnOK.setVisibility(View.GONE);
		} else if (buttonSign == 2) {
			btnCancel.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the stored pre-fill, not the user's edits; getEditMessage_str gives those.
	 */
	public String getMessage_str() {
		return message_str;
	}

	/**
	 * Valid only after onCreateView has run; before that textMessage is null. An OK listener is
	 * the usual caller.
	 */
	public String getEditMessage_str() {
		return textMessage.getText().toString();
	}
}
