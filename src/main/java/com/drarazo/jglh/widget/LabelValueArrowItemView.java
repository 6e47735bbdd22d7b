/*
 * A settings-style row that inflates bu_label_value_arrow into itself, giving a title, a value
 * text, an arrow, an unread badge and a loading spinner. init takes the title and value from
 * SettingItem attributes, and a click anywhere on the inflated content goes to
 * onArrowClickListener. The tag methods are redirected to the value TextView, and the remaining
 * methods show, hide or read the children.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

public class LabelValueArrowItemView extends RelativeLayout implements View.OnClickListener{

	private View rootView;
	
	private ImageView ivArrow;

	private TextView tvTitle;

	private TextView tvValue;

	private ProgressBar progressLoading;

	protected OnClickListener onArrowClickListener;

	private TextView unreadNum;

	public void setOnArrowClickListener(
			OnClickListener onArrowClickListener) {
		this.onArrowClickListener = onArrowClickListener;
	}

	public LabelValueArrowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public void setUnreadNum(int unread) {
		// Zero or negative hides the badge, and 5 shows it with the text "5". The layout must
		// contain unread_num, as this method does not check for null.
		if(unread <= 0) {
			unreadNum.setVisibility(View.GONE);
		} else {
			unreadNum.setVisibility(View.VISIBLE);
			unreadNum.setText(""+unread);
		}
	}

	public void alignTitleRight() {
		tvValue.setGravity(Gravity.RIGHT);
	}
	
	private void init(Context context, AttributeSet attrs) {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.bu_label_value_arrow, this);
		ivArrow = (ImageView) findViewById(R.id.arrow);
		tvTitle = (TextView) findViewById(R.id.label);
		tvValue = (TextView) findViewById(R.id.dis);
		unreadNum = (TextView) findViewById(R.id.unread_num);
		// Hidden until setUnreadNum is given a positive count.
		if(unreadNum != null) {
			unreadNum.setVisibility(View.GONE);
		}
		progressLoading = (ProgressBar) findViewById(R.id.loading);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SettingItem);
		// Index 0 of SettingItem fills the title and index 2 the value; an unset attribute leaves
		// the layout's text.
		if (typedArray.hasValue(0)) {
			tvTitle.setText(typedArray
					.getString(0));
		}
		if (typedArray.hasValue(2)) {
			tvValue.setText(typedArray
					.getString(2));
		}
		if (typedArray != null) {
			typedArray.recycle();
		}
		
		// rootView is this layout, because inflate with a parent returns the parent, so taps
		// anywhere on the row are forwarded.
		rootView.setOnClickListener(this);
	}

	public void setArrowVisibility(int visible) {
		ivArrow.setVisibility(visible);
	}

	public void loading() {
		progressLoading.setVisibility(View.VISIBLE);
	}

	public void loadingOff() {
		progressLoading.setVisibility(View.GONE);
	}

	public boolean isLoading() {
		return progressLoading.getVisibility() == View.VISIBLE ? true : false;
	}

	public String getTitle() {
		return tvTitle.getText().toString();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void showValue(boolean isShow) {
		if(isShow) {
			tvValue.setVisibility(View.VISIBLE);
		} else {
			tvValue.setVisibility(View.GONE);
		}
	}

	public String getValue() {
		return tvValue.getText().toString();
	}

	public void setValue(String value) {
		tvValue.setText(value);
	}

	@Override
	public Object getTag() {
		return tvValue.getTag();
	}

	@Override
	public void setTag(Object tag) {
		tvValue.setTag(tag);
	}

	@Override
	public void onClick(View v) {
		if (onArrowClickListener != null) {
			onArrowClickListener.onClick(v);
		}
	}

}
