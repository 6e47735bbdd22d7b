/*
 * Compound view that shows a field's validation state: nothing, a progress bar while checking, or
 * a pass or error icon. The four state methods set the two children's visibility and the icon.
 * validatePass and validateError also record the outcome that isValidatePass reads.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drarazo.pta.R;

public class BuValidateView extends RelativeLayout {

	private ProgressBar v_pb;
	private ImageView v_iv;
	private boolean validatePass = false;

	public BuValidateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BuValidateView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BuValidateView(Context context) {
		this(context, null);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bu_validate_view, this);
		v_pb = (ProgressBar) findViewById(R.id.v_pb);
		v_iv = (ImageView) findViewById(R.id.v_iv);
		resetValidate();
	}

	public void resetValidate() {
		v_pb.setVisibility(GONE);
		v_iv.setVisibility(GONE);
	}

	public void startValidate() {
		v_pb.setVisibility(VISIBLE);
		v_iv.setVisibility(GONE);
	}

	public void validatePass() {
		v_pb.setVisibility(GONE);
		v_iv.setVisibility(VISIBLE);
		v_iv.setImageResource(R.drawable.validate_pass);
		validatePass = true;
	}

	public void validateError() {
		v_pb.setVisibility(GONE);
		v_iv.setVisibility(VISIBLE);
		v_iv.setImageResource(R.drawable.validate_error);
		validatePass = false;
	}

	public boolean isValidatePass() {
		// Both the flag and a visible icon are required. After validatePass() and then
		// startValidate() or resetValidate(), the flag is still true but the icon is GONE, so this
		// returns false.
		return validatePass && v_iv.getVisibility() == VISIBLE;
	}

}
