/*
 * A LinearLayout that inflates a label, an EditText and a clear button into itself, styles them
 * from XML attributes, and then keeps the clear button's visibility in step with the text. A
 * single BuWatchListener slot receives every text change after the button has been updated.
 * setWatchListener replaces that listener, and passing null silences it.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.pta.lib.R;

/**
 * A label, an input field and a clear button (shown while there is text) of the account forms,
 * attributes of EditStyle.
 */
public class LabelEditText extends LinearLayout {

	public interface BuWatchListener {
		void afterTextChanged(Editable s);
	}

	private TextView label;
	private EditText edit;
	private ImageButton clear;
	private BuWatchListener watchListener;

	public LabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bu_edit_ui, this);
		label = (TextView) findViewById(R.id.label);
		edit = (EditText) findViewById(R.id.edit);
		clear = (ImageButton) findViewById(R.id.clear);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditStyle);
		if (a.hasValue(R.styleable.EditStyle_lable_text)) {
			label.setText(a.getString(R.styleable.EditStyle_lable_text));
		}
		if (a.hasValue(R.styleable.EditStyle_lable_size)) {
			// getDimensionPixelSize has already converted sp or dp to pixels, so the size is set
			// in PX to avoid scaling it twice.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.EditStyle_lable_size, 0));
		}
		if (a.hasValue(R.styleable.EditStyle_lable_color)) {
			label.setTextColor(a.getColor(R.styleable.EditStyle_lable_color, 0));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_size)) {
			edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.EditStyle_edit_size, 0));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_color)) {
			edit.setTextColor(a.getColor(R.styleable.EditStyle_edit_color, 0));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_hint)) {
			edit.setHint(a.getString(R.styleable.EditStyle_edit_hint));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_text)) {
			edit.setText(a.getString(R.styleable.EditStyle_edit_text));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_left_icon)) {
			Drawable icon = a.getDrawable(R.styleable.EditStyle_edit_left_icon);
			// setCompoundDrawables draws with the bounds as they are given, so without setting
			// them first the icon would have zero size.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			edit.setCompoundDrawables(icon, null, null, null);
		}
		if (a.hasValue(R.styleable.EditStyle_edit_clear)) {
			clear.setImageDrawable(a.getDrawable(R.styleable.EditStyle_edit_clear));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_lines)) {
			edit.setLines(a.getInt(R.styleable.EditStyle_edit_lines, 1));
		}
		if (a.hasValue(R.styleable.EditStyle_edit_inputType)) {
			// edit_inputType takes the same integer flags as android:inputType.
			edit.setInputType(a.getInt(R.styleable.EditStyle_edit_inputType, 0));
		}
		a.recycle();
		// Set by hand because edit_text above may already have filled the field before the watcher
		// below exists.
		clear.setVisibility(edit.length() > 0 ? View.VISIBLE : View.GONE);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing also goes through the TextWatcher, which hides the button and tells the
				// listener about the empty text.
				edit.setText("");
			}
		});
		// Added after the attributes are applied, so the initial edit_text does not reach the
		// watcher.
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// Called after the button has been updated, so the listener sees the final
				// visibility.
				if (watchListener != null) {
					watchListener.afterTextChanged(s);
				}
			}
		});
	}

	/**
	 * The text without surrounding blanks.
	 */
	public String getEdit() {
		// Example: "  abc " gives "abc", and a field holding only blanks gives "".
		return edit.getText().toString().trim();
	}

	public void setText(String text) {
		// This goes through the watcher, so the clear button and the listener follow the new text.
		edit.setText(text);
	}

	public void setLabel(int resId) {
		label.setText(resId);
	}

	public void setHint(int resId) {
		edit.setHint(resId);
	}

	public void setEditOnFocusChangeListener(OnFocusChangeListener listener) {
		edit.setOnFocusChangeListener(listener);
	}

	public void setWatchListener(BuWatchListener listener) {
		watchListener = listener;
	}
}
