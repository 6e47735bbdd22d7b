/*
 * Builds its children by inflating a layout into itself, then keeps the label and the mark so
 * BuActionBar can set the text and switch the mark.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

/**
 * A text item of BuActionBar (bu_actionbar_item_txt): its label and a mark shown while there is
 * something new behind it.
 */
public class ActionBarTextItem extends RelativeLayout {

	private final TextView text;
	private final ImageView newMark;

	public ActionBarTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this view as root, so the layout's views become children of this
		// RelativeLayout and findViewById can find them right after.
		LayoutInflater.from(context).inflate(R.layout.bu_actionbar_item_txt_obj, this);
		text = (TextView) findViewById(R.id.item_txt);
		newMark = (ImageView) findViewById(R.id.has_new);
	}

	public CharSequence getText() {
		return text.getText();
	}

	public void setText(String label) {
		text.setText(label);
	}

	public void hasNew(boolean hasNew) {
		// GONE rather than INVISIBLE, so a hidden mark takes no room beside the label.
		newMark.setVisibility(hasNew ? VISIBLE : GONE);
	}
}
