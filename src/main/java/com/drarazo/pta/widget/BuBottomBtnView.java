/*
 * A bottom-bar button made from an inflated layout: a label with an optional left icon, a
 * clickable image, and two divider images whose visibility comes from a split mode attribute. XML
 * attributes are read once, in the constructor. Afterwards only the label and the click callback
 * can change. Clicks on the image go to a CallBackListener together with this view, so one
 * listener can serve several buttons.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuBottomBtnView extends LinearLayout {
	
	 /**
	  * Matched against the integer at styleable index 2; any other value leaves both dividers as
	  * the layout defines them.
	  */
	 static final int all_hide = 26;
	 static final int all_show = 27;
	 static final int left = 28;
	 static final int right = 29;
	 
	 private ImageView click_iv;
	 private TextView btn_tv;
	 private ImageView slipt_left;
	 private ImageView slipt_right;

	public BuBottomBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_bottom_btn, this);
		btn_tv = (TextView) findViewById(R.id.btn_tv);
		slipt_left = (ImageView) findViewById(R.id.slipt_left);
		slipt_right = (ImageView) findViewById(R.id.slipt_right);
		click_iv = (ImageView) findViewById(R.id.click_iv);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.Bu_Bottom_Btn);
		// styleable indices: 0 = left drawable, 1 = text, 2 = split mode
		if (typeArray.hasValue(1)) {
			btn_tv.setText(typeArray.getString(1));
		}
		if (typeArray.hasValue(0)) {
			Drawable left = typeArray.getDrawable(0);
			// setCompoundDrawables draws the drawable with the bounds it already has, so the
			// bounds are set to its intrinsic size here.
			left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
			btn_tv.setCompoundDrawables(left, null, null, null);
		}

		if (typeArray.hasValue(2)) {
			int split  = typeArray.getInt(2, 0); 
			switch (split) {
			case all_hide:
				slipt_left.setVisibility(View.GONE);
				slipt_right.setVisibility(View.GONE);
				break;
			case all_show:
				slipt_left.setVisibility(View.VISIBLE);
				slipt_right.setVisibility(View.VISIBLE);
				break;
			case left:
				slipt_left.setVisibility(View.VISIBLE);
				slipt_right.setVisibility(View.GONE);
				break;
			case right:
				slipt_left.setVisibility(View.GONE);
				slipt_right.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// TypedArray instances are pooled and must be recycled after the last read.
		typeArray.recycle();
	}

	public void setText(String text){
		btn_tv.setText(text);
	}
	
	/**
	 * Only the inner image is clickable, not the whole view; the listener given here is called on
	 * each click without a null check.
	 */
	public void setCallBackListener(final CallBackListener clickListener){
		click_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing this view lets a shared listener tell buttons apart by id, as
				// BuCommentBox does.
				clickListener.callBack(BuBottomBtnView.this);
			}
		});
	}
	
	public interface CallBackListener{
		public void callBack(BuBottomBtnView bottomBtnView);
	}
	
	
}
