/*
 * Reads the bundled asset file "smiley/emoji" as UTF-8 and returns its lines in order, one list
 * entry per line.
 */
package com.drarazo.jglh.chat.emoji;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiAssetsFileHolder {

	public static List<String> getEmojiFile(Context context) {
		try {
			List<String> list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets()
					.open("smiley/emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			// readLine strips the line terminators. An empty file gives an empty list, while any
			// read failure gives null.
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
