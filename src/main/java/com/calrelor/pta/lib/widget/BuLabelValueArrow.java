/*
 * Lets the superclass build its row, then applies bu_label, bu_dis and bu_arrow from XML, mapping
 * label and dis onto the superclass's title and value.
 */
package com.calrelor.pta.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calrelor.pta.lib.R;
import com.drarazo.jglh.widget.LabelValueArrowItemView;

/**
 * The settings row "label ..... value >" of the traffic screens: the radio program's
 * LabelValueArrowItemView (same layout bu_label_value_arrow) under the library's names, with the
 * attributes of Bu_Label_Dis_Arrow.
 */
public class BuLabelValueArrow extends LabelValueArrowItemView {

	public BuLabelValueArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Bu_Label_Dis_Arrow);
		if (a.hasValue(R.styleable.Bu_Label_Dis_Arrow_bu_label)) {
			setTitle(a.getString(R.styleable.Bu_Label_Dis_Arrow_bu_label));
		}
		if (a.hasValue(R.styleable.Bu_Label_Dis_Arrow_bu_dis)) {
			setDis(a.getString(R.styleable.Bu_Label_Dis_Arrow_bu_dis));
		}
		// Relies on the inherited layout holding a view with the id arrow; the lookup runs after
		// super so that view already exists.
		BuLabelImageArrow.setArrow(a, (ImageView) findViewById(R.id.arrow));
		a.recycle();
	}

	public String getLabel() {
		return getTitle();
	}

	public String getDis() {
		return getValue();
	}

	public void setDis(String dis) {
		setValue(dis);
	}

	/**
	 * GONE hides the arrow without keeping any space for it in the row.
	 */
	public void hindArrow() {
		setArrowVisibility(View.GONE);
	}
}
