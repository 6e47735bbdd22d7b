/*
 * A reply bar that shows either an input row with a send button or a login button, switched by
 * authority. Clicks on either button go to one ReplyEditBarListener, which receives the typed text
 * together with the EditText itself so it can clear or refocus the field. Touching the input field
 * requests focus and opens the soft keyboard, and onHide closes the keyboard through KeyboardUtil.
 */
package com.drarazo.jglh.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.pta.R;

public class ReplyEditBar extends RelativeLayout implements View.OnClickListener {
	private Button chat_login;
	private View reply_bar_rl;
	private ImageButton btn_send;
	private EditText txt_edit;
	private ReplyEditBarListener sendMessageListener;
	private InputMethodManager inputManager;
	
	/**
	 * The callbacks have empty bodies, so a caller overrides only the ones it needs.
	 */
	public static abstract class ReplyEditBarListener{
		public void onSend(String content,final EditText txt_edit){}
		public void onLogin(){}
	}
	
	public ReplyEditBar(Context context) {
		this(context, null);
	}

	public ReplyEditBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.include_reply_bar, this);
		chat_login = (Button) findViewById(R.id.chat_login);
		reply_bar_rl = findViewById(R.id.reply_bar_rl);
		btn_send = (ImageButton) findViewById(R.id.btn_send);
		txt_edit = (EditText) findViewById(R.id.txt_edit);

		// Returns false so the EditText still handles the touch itself, such as placing the
		// cursor.
		txt_edit.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				todoFocus();//输入框获取焦点
				return false;
			}
		});
		btn_send.setOnClickListener(this);
		chat_login.setOnClickListener(this);
	}

	/**
	 * true shows the input row and hides the login button; false does the reverse.
	 */
	public void authority(boolean f) {
		if (f) {
			reply_bar_rl.setVisibility(View.VISIBLE);
			chat_login.setVisibility(View.GONE);
		} else {
			reply_bar_rl.setVisibility(View.GONE);
			chat_login.setVisibility(View.VISIBLE);
		}
	}
	
	public void onClick(View v) {
		// Both buttons share this handler and are told apart by id; with no listener set, clicks
		// do nothing.
		if(v.getId() == btn_send.getId()){
			if(null != sendMessageListener){
				sendMessageListener.onSend(txt_edit.getText().toString(),txt_edit);
			}
		}else if(v.getId() == chat_login.getId()){
			if(null != sendMessageListener){
				sendMessageListener.onLogin();
			}
		}
	}
	
	public  void todoFocus(){
		 txt_edit.requestFocus();
		 inputManager = (InputMethodManager) txt_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示软键盘
		 inputManager.showSoftInput(txt_edit,0);
	}
	
	public void onHide(){
		if(null != this.txt_edit ){
			// The field's context is taken as the hosting Activity and passed to
			// KeyboardUtil.hideIme.
			Activity act = (Activity) this.txt_edit.getContext();
			if(null != act ){
				KeyboardUtil.hideIme(act);
			}
		}
	}
	
	public void setReplyEditBarListener(ReplyEditBarListener sendMessageListener){
		this.sendMessageListener = sendMessageListener;
	}
}
