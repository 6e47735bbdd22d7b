/*
 * Item view with a description line and an image, whose view is handed to callers for loading
 * pictures.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.misc.StringUtils;

public class MainPageChildView extends RelativeLayout {

	private TextView sub_des;
	private ImageView sub_iv;

	public MainPageChildView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pta_main_page_child, this);
		sub_des = (TextView) findViewById(R.id.sub_des);
		sub_iv = (ImageView) findViewById(R.id.sub_iv);
	}

	/**
	 * Visibility is only ever set to GONE here, so once an empty description hides the line it
	 * stays hidden on later calls. The text is assigned either way.
	 */
	public void setDes(String des) {
		if (StringUtils.isEmpety(des)) {
			sub_des.setVisibility(GONE);
		}
		sub_des.setText(des);
	}

	public ImageView getImageView(){
		return sub_iv;
	}
}
