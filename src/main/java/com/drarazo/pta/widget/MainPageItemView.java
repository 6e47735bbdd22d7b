/*
 * Main-page tile with a title, a placeholder icon and a ViewFlipper that rotates caller-supplied
 * views every five seconds. The title text, title color and icon come from XML attributes at
 * inflation. resetViewFlipper later swaps the flipper's content and decides whether the icon shows
 * and whether flipping runs.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.drarazo.pta.R;

import java.util.List;

public class MainPageItemView extends RelativeLayout {

	private TextView item_title;
	private ViewFlipper item_vf;
	private ImageView item_iv;
	private Context context;

	public MainPageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public MainPageItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * The context is kept because resetViewFlipper needs it to load the slide animations.
	 */
	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pta_main_page_item, this);
		item_title = (TextView) findViewById(R.id.item_title);
		item_iv = (ImageView) findViewById(R.id.item_iv);
		item_vf = (ViewFlipper) findViewById(R.id.item_vf);
		item_vf.setFlipInterval(5 * 1000);

		// attribute indexes: 0 = title, 1 = title color, 2 = icon
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.Main_Page_Item);
		if (typeArray.hasValue(0)) {
			item_title.setText(typeArray.getString(0));
		}
		if (typeArray.hasValue(2)) {
			item_iv.setImageDrawable(typeArray.getDrawable(2));
		}
		if (typeArray.hasValue(1)) {
			item_title.setTextColor(typeArray.getColor(1,
					item_title.getCurrentTextColor()));
		}
		typeArray.recycle();

	}

	/**
	 * An empty list shows the icon and leaves the flipper empty. One view hides the icon and shows
	 * that view without flipping. Two or more hide the icon and start flipping. Each view must not
	 * already have a parent, since addView rejects one that does.
	 */
	public void resetViewFlipper(List<View> views) {
		if (views.size() > 0) {
			item_iv.setVisibility(GONE);
		} else {
			item_iv.setVisibility(VISIBLE);
		}
		item_vf.stopFlipping();
		item_vf.removeAllViews();
		for (View view : views) {
			item_vf.addView(view);
		}
		item_vf.setInAnimation(context, R.anim.push_up_in_slow);
		item_vf.setOutAnimation(context, R.anim.push_up_out_slow);

		if (views.size() > 1) {
			item_vf.startFlipping();
		}
	}

	public void setTitleColor(int resId) {
		item_title.setTextColor(getResources().getColor(resId));
	}

	public void setTitleBg(int resId) {
		item_title.setBackgroundResource(resId);
	}

}
