/*
 * A RelativeLayout that inflates its row layout into itself and then applies the label, image and
 * arrow attributes from XML. setArrow is shared with BuLabelValueArrow, so both rows read bu_arrow
 * the same way.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrelor.pta.lib.R;

/**
 * The settings row "label ..... [image] >" (portrait, gender), attributes of Bu_Label_Dis_Arrow.
 */
public class BuLabelImageArrow extends RelativeLayout {

	private ImageView image;

	public BuLabelImageArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The children must exist before the findViewById calls and the attribute reads below.
		LayoutInflater.from(context).inflate(R.layout.bu_label_img_arrow, this);
		image = (ImageView) findViewById(R.id.bu_icon);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Bu_Label_Dis_Arrow);
		if (a.hasValue(R.styleable.Bu_Label_Dis_Arrow_bu_label)) {
			((TextView) findViewById(R.id.label)).setText(a.getString(R.styleable.Bu_Label_Dis_Arrow_bu_label));
		}
		if (a.hasValue(R.styleable.Bu_Label_Dis_Arrow_bu_img)) {
			image.setImageDrawable(a.getDrawable(R.styleable.Bu_Label_Dis_Arrow_bu_img));
		}
		setArrow(a, (ImageView) findViewById(R.id.arrow));
		// The TypedArray is recycled only after setArrow, which still reads from it.
		a.recycle();
	}

	/**
	 * bu_arrow is either a drawable for the arrow or a boolean, false hiding it.
	 */
	static void setArrow(TypedArray a, ImageView arrow) {
		TypedValue value = a.peekValue(R.styleable.Bu_Label_Dis_Arrow_bu_arrow);
		// Without a bu_arrow attribute the arrow stays as the layout defines it.
		if (value == null) {
			return;
		}
		if (value.type == TypedValue.TYPE_INT_BOOLEAN) {
			// Example: bu_arrow="false" hides the arrow with GONE and "true" shows it, while a
			// reference such as a drawable replaces the arrow's image.
			arrow.setVisibility(value.data != 0 ? View.VISIBLE : View.GONE);
		} else {
			arrow.setImageDrawable(a.getDrawable(R.styleable.Bu_Label_Dis_Arrow_bu_arrow));
		}
	}

	public void setImageResource(int resId) {
		image.setImageResource(resId);
	}

	public ImageView getImage() {
		return image;
	}
}
