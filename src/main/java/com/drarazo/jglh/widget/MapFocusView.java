/*
 * A focus button that shows a loading image when tapped and then calls the registered
 * OnFoucsListener with itself. The listener is expected to call stopLoading once its work ends,
 * since nothing here hides the loading image again.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarazo.pta.R;

public class MapFocusView extends LinearLayout {
	
	private ImageView btnFocus;
	
	private ImageView ivLoading;
	
	public MapFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_rtt_map_foucs, this);
		btnFocus = (ImageView) findViewById(R.id.ibtn_foucs_on);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
	}
	
	//开始Loading
	public void startLoading() {
		ivLoading.setVisibility(View.VISIBLE);
	}
	
	///终止Loading
	public void stopLoading() {
		ivLoading.setVisibility(View.GONE);
	}

	public interface OnFoucsListener {

		void callBack(MapFocusView foucsView);

	}
	
	/**
	 * Replaces any earlier click handler; clickListener must not be null, as it is called without
	 * a check.
	 */
	public void setOnFocusOnListener(final OnFoucsListener clickListener) {
		btnFocus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoading();
				clickListener.callBack(MapFocusView.this);
			}
		});
	}
	
	public void setImageResource(int resouceId) {
		btnFocus.setImageResource(resouceId);
	}
}
