/*
 * Shows the remaining seconds from each timer message in the speak window, with the number colored
 * red.
 */
package com.valnotor.codec;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.calrelor.pta.lib.R;

class CountdownHandler extends Handler {

	final AudioMaster.AudioLogic logic;

	CountdownHandler(AudioMaster.AudioLogic logic) {
		this.logic = logic;
	}

	@Override
	public void handleMessage(Message msg) {

		CharSequence citizen = "还剩余"+msg.obj+"秒！";
		SpannableString spannableString = new SpannableString(citizen);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(logic.mActivity.getResources().getColor(R.color.red));
		// Span [3,4) covers the character after the three-character prefix. Messages come only at
		// 8 seconds or fewer, so that character is the whole single-digit count.
		spannableString.setSpan(colorSpan,3,4,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// AudioLogic clears speakWindow after a dismissal, so late messages are dropped.
		if(logic.speakWindow!=null){
			logic.speakWindow.setText(spannableString);
		}
	}
}
