/*
 * Finds the EmojiLayout with id emoji_layout inside a view the caller supplies, and forwards the
 * listener, edit-text, show, hide and toggle calls straight to it.
 */
package com.drarazo.jglh.chat.emoji;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.drarazo.pta.R;

public class EmojiControl2 {
	EmojiLayout emojiLayout;
	FragmentActivity parFragment;
	/**
	 * mView must contain the emoji_layout view, because every method uses the cast result without
	 * a check. The activity is only stored, not read here.
	 */
	public EmojiControl2(FragmentActivity parFragment,View mView){
		this.parFragment = parFragment;
		 emojiLayout=(EmojiLayout) mView.findViewById(R.id.emoji_layout);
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
