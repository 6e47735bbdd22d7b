/*
 * A text field with a live "typed/limit" counter, built from an inflated layout. The constructor
 * applies XML styling to the inner EditText. setMaxLimit installs the length filter and the
 * counter watcher. Without that call there is no limit and the counter is not updated. The text
 * getters and setters read and write the inner field directly.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

public class BuLimitEditText extends FrameLayout {
	
	private EditText txt_edit;
	private TextView edit_watch;

	public BuLimitEditText(Context context) {
		this(context, null);
	}

	public BuLimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	
	/**
	 * Replaces any existing input filters. Each call also adds another TextWatcher, so the
	 * watchers from earlier calls stay attached.
	 */
	public void setMaxLimit(final int mMaxLimit){
		txt_edit.setFilters(new InputFilter[]{new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Room left after the replaced range is removed. Example: limit 10, 8 chars
                // present, no selection, pasting 5 chars gives keep 2, so only the first 2 are
                // inserted.
                int keep = mMaxLimit- (dest.length() - (dend - dstart));  
                if (keep <= 0) {  
                   // No room left, so the insertion is dropped.
                   return "";  
               } else if (keep >= end - start) {
                   return null; // keep original  
                } else {  
                   return source.subSequence(start, start + keep);  
              }  
           }
        }});
		txt_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				edit_watch.setText(s.length()+"/"+mMaxLimit);
			}
		});
		// Clearing the text fires afterTextChanged, so the counter shows "0/limit" at once, and
		// any earlier text is discarded.
		txt_edit.setText("");
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_limit_edit_text, this);
		txt_edit = (EditText) findViewById(R.id.txt_edit);
		edit_watch = (TextView) findViewById(R.id.edit_watch);
		
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditStyle);
		// styleable indices: 3 = text size, 4 = hint, 5 = text color, 6 = text, 9 = lines, 10 = input type
		if (typedArray != null) {
			if(typedArray.hasValue(5)){
				// Each getter here runs only after hasValue is true, so the attribute's own value
				// is returned and the default is not used.
				txt_edit.setTextColor(typedArray.getColor(5,R.color.black));
			}
				
			if(typedArray.hasValue(3))
				txt_edit.setTextSize(TypedValue.COMPLEX_UNIT_PX,typedArray.getDimensionPixelSize(3,R.dimen.BasicTextSize));
				
			if(typedArray.hasValue(4))
				txt_edit.setHint(typedArray.getString(4));
			
			if(typedArray.hasValue(6))
				txt_edit.setText(typedArray.getString(6));
			
			if(typedArray.hasValue(9))
				txt_edit.setLines(typedArray.getInt(9,1));
			
			if(typedArray.hasValue(10)){
				int inputType = typedArray.getInt(10,4096);
				txt_edit.setInputType(inputType);
			}
			
			typedArray.recycle();
			
		}

	}
	
	
	public Editable getText(){
		return txt_edit.getText();
	}
	
	public String getEdit(){
		return txt_edit.getText().toString();
	}
	
	public void setText(String value){
		txt_edit.setText(value);
	}
	
}
