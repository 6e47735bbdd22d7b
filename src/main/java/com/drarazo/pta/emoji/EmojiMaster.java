/*
 * Serves only as a home for EmojiLogic, which is implicitly public and static as a class nested in
 * an interface.
 */
package com.drarazo.pta.emoji;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarazo.jglh.chat.emoji.EmojiControl2;
import com.drarazo.pta.R;

/**
 * The emoji panel of a chat bar, driven as the radio program drives its own (EmojiControl2).
 */
public interface EmojiMaster {

	class EmojiLogic extends EmojiControl2 {

		/**
		 * host: the bar, a RelativeLayout holding its content (R.id.root); the panel
		 * (pta_emoji_layout) is added under that content.
		 */
		public EmojiLogic(View host) {
			// inflate with a root attaches the panel to host and returns host itself. The base
			// class therefore receives the bar, which must be a ViewGroup.
			super(null, LayoutInflater.from(host.getContext()).inflate(R.layout.pta_emoji_layout, (ViewGroup) host));
		}

		/** The panel starts closed. */
		public void initUI() {
			hideEmojiView();
		}
	}
}
