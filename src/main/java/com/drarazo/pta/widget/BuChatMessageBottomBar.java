/*
 * A chat input bar that switches between typed text with an emoji panel and a hold-to-talk voice
 * button. The toggle button's tag records the mode the next press switches to. togger flips the
 * icon, the tag and the voice button, then shows or hides the keyboard. Text, image and voice
 * events all go to one optional SendMessageListener. Voice capture is wired through the hosting
 * PtaActivity. The bar therefore has to be created inside that activity.
 */
package com.drarazo.pta.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.emoji.EmojiLayout;
import com.drarazo.pta.emoji.EmojiMaster;
import com.valnotor.codec.AudioMaster;

import java.io.File;
import java.lang.ref.WeakReference;

public class BuChatMessageBottomBar extends RelativeLayout implements View.OnClickListener,EmojiMaster{
	
	/**
	 * Tag values for the toggle button: TOGGER_PTT means a press switches to voice, TOGGER_KEY
	 * means it switches back to the keyboard.
	 */
	private final int TOGGER_KEY = 1;
	private final int TOGGER_PTT = 2;
	
	private View btn_send;
	private Button send_ptt_btn;
	
	private EditText txt_edit;
	private ImageButton key_ptt_togger_ibtn;
	private ImageButton emoji_btn;
	private ImageButton img_ibtn;
	private PtaActivity mActivity;
	
	private EmojiMaster.EmojiLogic emojiLogic;

	public BuChatMessageBottomBar(Context context) {
		this(context, null);
	}

	public BuChatMessageBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a PtaActivity or the cast throws. The reference is read at once, so
		// the field holds the activity directly. It is assigned before initView because pttTogger
		// uses it.
		mActivity = new WeakReference<PtaActivity>((PtaActivity) context).get();
		initView(context, attrs);
		// Created after initView, since setEditText needs txt_edit to be found already.
		emojiLogic = new EmojiMaster.EmojiLogic(this);
		emojiLogic.initUI();
		emojiLogic.setEditText(txt_edit);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_chat_message_bottom_bar, this);
		btn_send = findViewById(R.id.btn_send);
		send_ptt_btn = (Button) findViewById(R.id.send_ptt_btn);

		key_ptt_togger_ibtn = (ImageButton) findViewById(R.id.key_ptt_togger_ibtn);
		// Starting with TOGGER_PTT matches the voice button being hidden below, so the bar opens
		// in text mode.
		key_ptt_togger_ibtn.setTag(TOGGER_PTT);
		img_ibtn = (ImageButton) findViewById(R.id.img_ibtn);
		emoji_btn = (ImageButton) findViewById(R.id.emoji_btn);
		txt_edit = (EditText) findViewById(R.id.txt_edit);
		txt_edit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the EditText still handle the touch, for example to place
				// the cursor.
				todoFocus();
				return false;
			}
		});

		send_ptt_btn.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		key_ptt_togger_ibtn.setOnClickListener(this);
		emoji_btn.setOnClickListener(this);
		img_ibtn.setOnClickListener(this);
		send_ptt_btn.setVisibility(View.GONE);
		
		pttTogger();

	}
	
	public void hideImgBtn(){
		img_ibtn.setVisibility(View.GONE);
	}
	
	private void pttTogger(){
		// Recording start and stop are relayed to sendMessageListener. They are dropped if none is
		// set yet.
		mActivity.initToggerView(send_ptt_btn, new PttWindow(mActivity,true), new AudioMaster.AudioToggerListener() {
			
			@Override
			public void onStop(File ptt_file, int ptt_time) {
				if(sendMessageListener != null)
					sendMessageListener.onPttStop(ptt_file, ptt_time);
			}
			
			@Override
			public void onStart() {
				if(sendMessageListener != null)
					sendMessageListener.onPttStart();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == key_ptt_togger_ibtn.getId()) {
			togger(v);
		}else if(v.getId() == img_ibtn.getId()){
			if(sendMessageListener != null)
				sendMessageListener.sendImage();
		}else if(v.getId() == btn_send.getId()){
			// The bar does not clear the text; the EditText is passed so the listener can clear it
			// after sending.
			if(sendMessageListener != null)
				sendMessageListener.sendText(txt_edit.getText().toString(), txt_edit);
		}else if(v.getId() == emoji_btn.getId()){
			// When the panel opens, the keyboard is hidden and the text kept with the cursor at
			// its end. When it closes, focus and the keyboard come back.
			emojiLogic.toggerEmojiView(new EmojiLayout.ToggerEmojiListener() {
				
				@Override
				public void showEmojiView() {
					todoClear(false);
				}
				
				@Override
				public void hideEmojiView() {
					todoFocus();
				}
			}) ;
		}
	}

	/**
	 * Also hides the emoji panel so it and the soft keyboard are never open together.
	 */
	private void todoFocus() {
		txt_edit.setFocusable(true);
		txt_edit.setFocusableInTouchMode(true);
		txt_edit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) txt_edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(txt_edit, 0);
		emojiLogic.hideEmojiView();
	}

	/**
	 * isClear true empties the field, used when switching to voice. With false, the text stays and
	 * the cursor moves to the end. The context must be an Activity.
	 */
	private void todoClear(boolean isClear) {
		Activity activity = (Activity) txt_edit.getContext();
		if (activity.getCurrentFocus() != null) {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (isClear) {
			txt_edit.setText("");
		} else {
			Selection.setSelection(txt_edit.getText(), txt_edit.getText().length());
		}
		txt_edit.clearFocus();
	}

	private void togger(View v) {
		// Reading the tag through toString works whether it is stored as an Integer or a String.
		int tag = Integer.valueOf(v.getTag().toString());

		if (tag == TOGGER_PTT) {
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_key);
			key_ptt_togger_ibtn.setTag(TOGGER_KEY);
			send_ptt_btn.setVisibility(View.VISIBLE);
			todoClear(true);
			
		} else if (tag == TOGGER_KEY) {
			key_ptt_togger_ibtn.setImageResource(R.drawable.ic_fm_subject_interactive_ptt);
			key_ptt_togger_ibtn.setTag(TOGGER_PTT);
			send_ptt_btn.setVisibility(View.GONE);
			todoFocus();
		}
		
		// Runs after either switch, so the emoji panel is closed in both modes.
		emojiLogic.hideEmojiView();


	}
	
	/**
	 * May stay null; every use above checks it first.
	 */
	private SendMessageListener  sendMessageListener;

	public void setSendMessageListener(SendMessageListener sendMessageListener){
		this.sendMessageListener = sendMessageListener;
	}
	
	public interface SendMessageListener{
		public void onPttStart();
		public void onPttStop(File ptt_file,int ptt_time);
		public void sendImage();
		public void sendText(String text,EditText txt_edit);
	}


}
