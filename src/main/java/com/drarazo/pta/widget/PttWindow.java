/*
 * Push-to-talk window that runs the SpeackImage voice animation while it is shown. show() starts
 * the animation, dismiss() stops it, and the stop button dismisses the window. setText forwards
 * captions to the animation view.
 */
package com.drarazo.pta.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarazo.pta.R;
import com.valnotor.codec.SpeakWindow;

public class PttWindow extends SpeakWindow implements View.OnClickListener {

	private SpeackImage speackImage;
	private Button stopButton;
	private boolean disStopBtn = false;

	public PttWindow(Context context) {
		super(context);
	}

	public PttWindow(Context activity, boolean disStopBtn) {
		super(activity);
		this.disStopBtn = disStopBtn;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.bu_ptt_window);
		speackImage = (SpeackImage) findViewById(R.id.voice_speack_image);
		stopButton = (Button) findViewById(R.id.stop);
		stopButton.setBackgroundResource(R.drawable.ic_ptt_window_btn);
		stopButton.setVisibility(View.VISIBLE);
		if (this.disStopBtn) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			stopButton.setVisibility(View.INVISIBLE);
		}
		stopButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

	@Override
	public void show() {
		super.show();
		// speackImage is assigned in onCreate, which is why it is used only after super.show().
		speackImage.setConfig(true);
		speackImage.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		speackImage.stop();
	}

	@Override
	public void setText(SpannableString spannableString) {
		speackImage.setText(spannableString);
	}
}
