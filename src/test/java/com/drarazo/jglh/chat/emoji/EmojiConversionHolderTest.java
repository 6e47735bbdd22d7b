/*
 * Checks the emoji conversion against the bundled set. The singleton returned by getInstace maps
 * each code to a picture name. getExpressionString turns a string into a Spanned whose known codes
 * carry an ImageSpan, while the characters themselves stay unchanged.
 */
package com.drarazo.jglh.chat.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The emoji codes of assets smiley/emoji become pictures; other bracketed text stays text. */
@RunWith(RobolectricTestRunner.class)
public class EmojiConversionHolderTest {

	@Test
	public void knownCodesBecomePictures() {
		Context context = RuntimeEnvironment.getApplication();
		EmojiConversionHolder holder = EmojiConversionHolder.getInstace();
		assertEquals(117, holder.getEmojis(context).size());
		assertEquals("emoji_224", holder.getEmojis(context).get("[e224]"));

		// In "hi [e1][x] [e224]" the code [e1] covers characters 3 to 7 and [e224] starts at 11;
		// [x] is no known code, so only two spans are expected.
		Spanned text = (Spanned) holder.getExpressionString(context, "hi [e1][x] [e224]");
		assertEquals("hi [e1][x] [e224]", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(7, text.getSpanEnd(spans[0]));
		assertEquals(11, text.getSpanStart(spans[1]));
		// A null input gives an empty Spanned rather than failing, and a code outside the map
		// gives no drawable.
		assertEquals(0, ((Spanned) holder.getExpressionString(context, null)).length());
		assertTrue(holder.getDrawable(context, "[e999]") == null);
	}
}
