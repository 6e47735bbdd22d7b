/*
 * One shared instance maps emoji codes to drawable resources. getEmojis parses the asset lines
 * into a code-to-name map on first use. getDrawable resolves a code's name to a sized resource,
 * and getExpressionString scans text with the bracket pattern and lays an ImageSpan over each code
 * it can resolve. The map is built under the instance lock and never rebuilt afterwards, so every
 * caller shares the same list and order.
 */
package com.drarazo.jglh.chat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoji codes of a chat text into pictures. The codes come from the assets file
 * smiley/emoji, one emoji a line: "drawable name,code", e.g. "emoji_1,[e1]".
 */
public class EmojiConversionHolder {

	private static final EmojiConversionHolder instance = new EmojiConversionHolder();
	/** A code is a bracketed word; one that the file does not name stays text. */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** Code to drawable name, in the file's order. */
	private Map<String, String> emojis;

	public static EmojiConversionHolder getInstace() {
		return instance;
	}

	/** Reads the file once. */
	public synchronized Map<String, String> getEmojis(Context context) {
		if (emojis == null) {
			emojis = new LinkedHashMap<String, String>();
			List<String> lines = EmojiAssetsFileHolder.getEmojiFile(context);
			if (lines != null) {
				for (String line : lines) {
					int comma = line.indexOf(',');
					// comma > 0 skips lines with no comma or an empty name; "emoji_1,[e1]" maps
					// key "[e1]" to "emoji_1". A later line with the same code replaces the name
					// but keeps the first position.
					if (comma > 0) {
						emojis.put(line.substring(comma + 1).trim(), line.substring(0, comma).trim());
					}
				}
			}
		}
		return emojis;
	}

	/** The picture of a code, sized for a line of chat text, or null for a code no emoji has. */
	public Drawable getDrawable(Context context, String code) {
		String name = getEmojis(context).get(code);
		// getIdentifier returns 0 for an unknown name, so a code missing from the file and a name
		// with no drawable both end in null.
		int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		Drawable d = context.getResources().getDrawable(id);
		// 22 dp square: on a screen of density 3 the picture is 66 by 66 pixels.
		int size = (int) (22 * context.getResources().getDisplayMetrics().density);
		d.setBounds(0, 0, size, size);
		return d;
	}

	/** The text with each known code shown as its picture. */
	public CharSequence getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher m = CODE.matcher(spannable);
		while (m.find()) {
			Drawable d = getDrawable(context, m.group());
			if (d != null) {
				spannable.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
