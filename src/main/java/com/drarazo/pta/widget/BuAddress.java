/*
 * A compound view that shows an address line beside a frame-animated loading icon. It inflates its
 * own layout into itself and keeps handles to the icon, the text and the icon's animation. Callers
 * pair showLoading, which starts the animation and swaps in a loading message, with
 * dissmisLoading, which stops and hides it.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuAddress extends FrameLayout {
	private ImageView ic_loading;
	private TextView address_tv;
	private AnimationDrawable animationDrawable;

	public BuAddress(Context context) {
		this(context, null);
	}

	public BuAddress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bu_get_address_display, this);
		ic_loading = (ImageView) findViewById(R.id.ic_loading);
		address_tv = (TextView) findViewById(R.id.address_tv);
		// The loading image's background must be an AnimationDrawable or this cast throws; both
		// loading methods use this field.
		animationDrawable = (AnimationDrawable) ic_loading.getBackground();
	}

	public void setText(int resid) {
		address_tv.setText(resid);
	}

	public void setText(String des) {
		address_tv.setText(des);
	}

	public TextView getTextView() {
		return address_tv;
	}

	public String getText() {
		return address_tv.getText().toString();
	}

	public void showLoading() {
		animationDrawable.start();
		ic_loading.setVisibility(View.VISIBLE);
		address_tv.setText(R.string.address_loading);
	}

	/**
	 * The text is left as it is, so the caller sets the resolved address with setText.
	 */
	public void dissmisLoading() {
		animationDrawable.stop();
		ic_loading.setVisibility(View.GONE);
	}

}
