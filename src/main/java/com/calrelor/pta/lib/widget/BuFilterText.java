/*
 * A search-style text field: it inflates an EditText with a clear button, styles the EditText from
 * EditStyle attributes, and shows the clear button only while the text is non-empty. Text changes
 * and clear clicks are passed on to an optional BuFilterListener. The focus and enable setters
 * keep the container itself focusable and enabled, and apply the argument only to the inner
 * EditText.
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
import android.widget.RelativeLayout;

import com.calrelor.pta.lib.R;

public class BuFilterText extends RelativeLayout implements View.OnClickListener {

	private EditText edit;
	private ImageButton clear;
	private BuFilterListener buFilterListener;

	public BuFilterText(Context context) {
		this(context, null);
	}

	public BuFilterText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Returns trimmed text, unlike getText, which returns the live Editable untouched.
	 */
	public String getEdit() {
		return edit.getText().toString().trim();
	}

	public void setEdit(String edit) {
		this.edit.setText(edit);
	}

	public void setFocusable(boolean focusable) {
		super.setFocusable(true);
		edit.setFocusable(focusable);
	}

	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		super.setFocusableInTouchMode(true);
		edit.setFocusableInTouchMode(focusableInTouchMode);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(true);
		edit.setEnabled(enabled);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_filter_edit_ui, this);
		clear = (ImageButton) findViewById(R.id.clear);
		edit = (EditText) findViewById(R.id.edit);
		clear.setOnClickListener(this);
		// indices into R.styleable.EditStyle
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditStyle);
		if (typedArray != null) {
			if (typedArray.hasValue(8)) {
				clear.setImageDrawable(typedArray.getDrawable(8));
			}
			if (typedArray.hasValue(7)) {
				Drawable drawable = typedArray.getDrawable(7);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its intrinsic size first; without bounds the drawable would not be drawn.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				edit.setCompoundDrawables(drawable, null, null, null);
			}
			if (typedArray.hasValue(5)) {
				edit.setTextColor(typedArray.getColor(5, R.color.black));
			}
			if (typedArray.hasValue(3)) {
				// getDimensionPixelSize already returns pixels, so the size is applied in
				// COMPLEX_UNIT_PX to avoid scaling it a second time.
				edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(3, R.dimen.BasicTextSize));
			}
			if (typedArray.hasValue(4)) {
				edit.setHint(typedArray.getString(4));
			}
			if (typedArray.hasValue(6)) {
				edit.setText(typedArray.getString(6));
			}
			if (typedArray.hasValue(9)) {
				edit.setLines(typedArray.getInt(9, 1));
			}
			if (typedArray.hasValue(10)) {
				int inputType = typedArray.getInt(10, 4096);
				edit.setInputType(inputType);
			}			
			typedArray.recycle();
		}
		// The watcher is attached after any initial text from attributes is set, and onWatch hides
		// the clear button, so that initial text leaves the button hidden until the next edit.
		onWatch();
	}

	private void onWatch() {
		clear.setVisibility(View.GONE);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing one character makes the length 1 and shows the button; deleting
				// it brings the length back to 0 and hides the button again.
				if (s != null && s.length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
				if (buFilterListener != null) {
					buFilterListener.afterTextChanged(s);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == clear.getId()) {
			// Clearing runs the TextWatcher synchronously, so the listener gets afterTextChanged
			// with empty text before clearCallback.
			edit.setText("");
			if (buFilterListener != null) {
				buFilterListener.clearCallback();
			}
		}
	}

	public void setFilterListener(BuFilterListener buFilterListener) {
		this.buFilterListener = buFilterListener;
	}

	public void setEditOnFocusChangeListener(OnFocusChangeListener listener) {
		this.edit.setOnFocusChangeListener(listener);
	}

	public interface BuFilterListener {
		void afterTextChanged(Editable s);

		void clearCallback();
	}

	/**
	 * Same as setEdit: it sets the text untrimmed, which fires the watcher.
	 */
	public void setText(String text) {
		setEdit(text);
	}

	public void setText(int resid) {
		edit.setText(resid);
	}

	public Editable getText() {
		return edit.getText();
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public void setHint(int resid) {
		edit.setHint(resid);
	}
}
