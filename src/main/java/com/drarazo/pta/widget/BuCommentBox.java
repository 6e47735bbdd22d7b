package com.drarazo.pta.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drarazo.pta.R;

public class BuCommentBox extends RelativeLayout implements BuBottomBtnView.CallBackListener {
    
	
	private EditText comment_edit;
	private BuBottomBtnView comment_closed;
	private BuBottomBtnView comment_submit;
	private CallBackListener callBackListener;
	
	
	public BuCommentBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_comment_box, this);
		comment_edit = (EditText) findViewById(R.id.comment_edit);
		comment_closed = (BuBottomBtnView) findViewById(R.id.comment_closed);
		comment_submit = (BuBottomBtnView) findViewById(R.id.comment_submit);
		// One callback serves both buttons; callBack tells them apart by view id.
		comment_closed.setCallBackListener(this);
		comment_submit.setCallBackListener(this);
	}

	public void setCallBackListener(CallBackListener callBackListener){
		this.callBackListener = callBackListener;
		
	}
	
	@Override
	public void callBack(BuBottomBtnView bottomBtnView) {
		// With no listener set, clicks on either button are ignored.
		if(callBackListener != null){
			if(bottomBtnView.getId() == comment_closed.getId()){
				callBackListener.close();
			}else if(bottomBtnView.getId() == comment_submit.getId()){
				// The text is passed as typed and the field is not cleared here.
				callBackListener.submit(comment_edit.getText().toString());
			}
		}
	}
	
	/**
	 * Needs the box to be attached so the focus request and showSoftInput can take effect.
	 */
	public void todoFocus() {
		comment_edit.setFocusable(true);
		comment_edit.setFocusableInTouchMode(true);
		comment_edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)comment_edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(comment_edit, 0);
	}

	/**
	 * The keyboard is hidden only when the activity has a focused view. The text is kept, and the
	 * context must be an Activity.
	 */
	public void todoClear() {
		Activity activity = (Activity) comment_edit.getContext();
		if (activity.getCurrentFocus() != null) {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
			comment_edit.clearFocus();
	}
	
	public interface CallBackListener{
		public void close();
		public void submit(String comment);
	}
}
