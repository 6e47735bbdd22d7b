/*
 * Provides the two-argument constructor that a layout inflater calls, so the panel can be declared
 * in XML.
 */
package com.drarazo.pta.emoji;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The emoji panel of this program's chat bar: the radio program's panel, its ToggerEmojiListener
 * included.
 */
public class EmojiLayout extends com.drarazo.jglh.chat.emoji.EmojiLayout {

	public EmojiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
