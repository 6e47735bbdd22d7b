/*
 * A focus button with a loading spinner beside it. A press starts the spinner and then calls the
 * registered listener with this view. The listener ends the spinner with stopLoading once its work
 * is done. The button image can be swapped with setImageResource.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarazo.pta.R;

public class BuGisFoucsOnView extends LinearLayout {
	
	
	private ImageButton ibtn_foucs_on;
	private ImageView iv_loading;
	private AnimationDrawable animationDrawable;

	public BuGisFoucsOnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_gis_foucs_on, this);
		ibtn_foucs_on = (ImageButton) findViewById(R.id.ibtn_foucs_on);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		// Unlike BuAddress, the animation comes from the image's source drawable, which must be an
		// AnimationDrawable.
		animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
	}

	public void startLoading(){
		iv_loading.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	
	/**
	 * Hides the image and stops the animation; safe to call even if loading was never started.
	 */
	public void stopLoading(){
		iv_loading.setVisibility(View.GONE);
		animationDrawable.stop();
	}
	
	public void setBuGisFoucsOnListener(final BuGisFoucsOnListener clickListener){
		ibtn_foucs_on.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Loading is shown before the callback runs, so the listener only has to stop it.
				startLoading();
				clickListener.callBack(BuGisFoucsOnView.this);
			}
		});
	}
	
	public void setImageResource(int resId){
		ibtn_foucs_on.setImageResource(resId);
	}
	
	public interface BuGisFoucsOnListener{
		public void callBack(BuGisFoucsOnView  buGisFoucsOnView);
	}
	
	
}
