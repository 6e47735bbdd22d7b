/*
 * Finds the EmojiLayout inside a fragment's view and forwards every call to it, so callers set the
 * listener, the edit text and the visibility through one object.
 */
package com.drarazo.jglh.chat.emoji;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.drarazo.pta.R;

public class EmojiControl {
	EmojiLayout emojiLayout;
	Fragment parFragment;
	/**
	 * The fragment's view must already exist when this is built, since getView returns null before
	 * the view is created and the lookup would then fail.
	 */
	public EmojiControl(Fragment parFragment){
		this.parFragment = parFragment;
		 emojiLayout=(EmojiLayout) parFragment.getView().findViewById(R.id.emoji_layout);
	}
	
	public void setOnCorpusSelectedListener(EmojiLayout.OnCorpusSelectedListener emojiListener) {
		emojiLayout.setOnCorpusSelectedListener(emojiListener);
	}

	public void setEditText(EditText editText) {
		emojiLayout.setEditText(editText);
	}
	
	
	public void hideEmojiView() {
		emojiLayout.hideEmojiView();
	}

	 public void showEmojiView() {
		 emojiLayout.showEmojiView();
	 }
	 public void toggerEmojiView(EmojiLayout.ToggerEmojiListener emojiListener) {
		 emojiLayout.toggerEmojiView(emojiListener);
	 }
}
