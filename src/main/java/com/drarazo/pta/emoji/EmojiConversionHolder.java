/*
 * Keeps one eagerly built instance for the whole program, reached through getInstace. getFileText
 * only forwards to the inherited getEmojis, so both names load the same data.
 */
package com.drarazo.pta.emoji;

import android.content.Context;

/**
 * The radio program's emoji conversion (com.drarazo.jglh.chat.emoji.EmojiConversionHolder), whose
 * emoji file every screen of this program reads in the background as it starts.
 */
public class EmojiConversionHolder extends com.drarazo.jglh.chat.emoji.EmojiConversionHolder {

	private static final EmojiConversionHolder instance = new EmojiConversionHolder();

	public static EmojiConversionHolder getInstace() {
		return instance;
	}

	/**
	 * Reads the emoji file unless it was read already.
	 */
	public void getFileText(Context context) {
		getEmojis(context);
	}
}
