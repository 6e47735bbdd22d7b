/*
 * A list footer with three states: loading shows the progress row, error shows the retry button,
 * and success hides both. The state is not stored; isError reads it back from the button's
 * visibility.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.calrelor.pta.lib.R;

public class BuLoadingBar extends RelativeLayout {

	private View bottom_loading_ll;
	private Button bottom_loading_btn;

	public BuLoadingBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.bu_refresh_bottom, this);
		bottom_loading_btn = (Button) findViewById(R.id.bottom_loading_btn);
		bottom_loading_ll = findViewById(R.id.bottom_loading_ll);
		bottom_loading_btn.setVisibility(View.GONE);
	}

	public boolean isError() {
		return bottom_loading_btn.getVisibility() == View.VISIBLE;
	}

	public void success() {
		bottom_loading_btn.setText(R.string.refresh_tap_label);
		bottom_loading_btn.setVisibility(View.GONE);
		bottom_loading_ll.setVisibility(View.GONE);
	}

	public void error() {
		bottom_loading_btn.setText(R.string.refresh_next);
		bottom_loading_btn.setVisibility(View.VISIBLE);
		bottom_loading_ll.setVisibility(View.GONE);
	}

	public void loading() {
		bottom_loading_btn.setVisibility(View.GONE);
		bottom_loading_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * The click listener goes on the retry button, which is visible only after error, so it can be
	 * tapped only in that state.
	 */
	public void setNextLoading(OnClickListener onClickListener) {
		bottom_loading_btn.setOnClickListener(onClickListener);
	}
}
