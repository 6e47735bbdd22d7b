/*
 * Dismissible strip showing one line of text with a close button. show and dismiss notify an
 * optional BuRouteListener before changing visibility, and the close button goes through dismiss.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuRouteBar extends RelativeLayout implements View.OnClickListener {

	
	private ImageButton closeBtn;
	
	private TextView desTv;
	
	private BuRouteListener buRouteListener;
	
	public BuRouteBar(Context context) {
		this(context, null);
	}

	public BuRouteBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bu_route_bar, this);
		closeBtn = (ImageButton) findViewById(R.id.my_route_close);
		desTv = (TextView)findViewById(R.id.my_route_des);
		closeBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	public void setBuRouteListener(BuRouteListener buRouteListener) {
		this.buRouteListener = buRouteListener;
	}
	
	public void setText(int resid) {
		desTv.setText(resid);
	}
	
	public void setText(String des) {
		desTv.setText(des);
	}

	public void show(String text) {
		desTv.setText(text);
		// The listener runs before the bar becomes visible.
		if (null!=buRouteListener) {
			buRouteListener.onShow();
		}
		setVisibility(View.VISIBLE);
	}
	
	public void dismiss() {
		// Called even when the bar is already hidden, so onClose can fire more than once.
		if (null!=buRouteListener) {
			buRouteListener.onClose();
		}
		setVisibility(View.GONE);
	}
	
	/**
	 * GONE and INVISIBLE both count as not shown.
	 */
	public boolean isShow(){
		return getVisibility() == View.VISIBLE;
	}
	
	public interface BuRouteListener{
		void onShow();
		void onClose();
	}

	
	
	

}
