/*
 * A Dialog holding a vertical layout with a volume bar over a text line. show places the window
 * and starts a poll on the main thread that asks the listener for the level every POLL_INTERVAL
 * ms. The poll stops by itself once the window is dismissed or no listener is set, so nothing
 * needs to cancel it. The layout is built in the constructor but becomes the content only in
 * onCreate, which a subclass may override to use its own view.
 */
package com.valnotor.codec;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The window shown while push-to-talk records: a volume bar fed by polling the listener given to
 * show, and a line of text (the countdown). Subclasses such as PttWindow may set their own
 * content in onCreate.
 */
public class SpeakWindow extends Dialog {

	/**
	 * Milliseconds, so the bar is updated five times a second.
	 */
	private static final int POLL_INTERVAL = 200;

	private final LinearLayout layout;
	private final ProgressBar volumn;
	private final TextView text;
	/**
	 * Created on the thread that builds the window, which must be the main thread so the poll can
	 * touch the views.
	 */
	private final Handler handler = new Handler();
	private OnUpdateVolumnListener listener;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			// Checked on each run: after dismiss the poll does not post itself again and so ends.
			if (isShowing() && listener != null) {
				volumn.setProgress(listener.onUpdate());
				handler.postDelayed(this, POLL_INTERVAL);
			}
		}
	};

	public interface OnUpdateVolumnListener {
		/**
		 * The current volume level; the bar shows it up to 100.
		 */
		int onUpdate();
	}

	public SpeakWindow(Context context) {
		super(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		volumn = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Max 100, so a listener value of 50 fills half the bar and values above 100 show it full.
		volumn.setMax(100);
		text = new TextView(context);
		layout.addView(volumn);
		layout.addView(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass that overrides onCreate and sets other content leaves these views out of the
		// window, though setText and the poll still update them.
		setContentView(layout);
	}

	/**
	 * The window's own content view; it exists before the window is first shown.
	 */
	public View getLayout() {
		return layout;
	}

	/**
	 * Shows the window at gravity, offset x/y, sized width by height pixels, and polls listener
	 * for the volume while it shows. A dialog window needs no anchor, so anchor is not used.
	 */
	public void show(OnUpdateVolumnListener listener, int gravity, int x, int y, int height, int width, View anchor) {
		this.listener = listener;
		// Gravity and the attributes are set before show, so the window opens already in place.
		getWindow().setGravity(gravity);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
		show();
		// Removing any pending run first keeps a second show from starting a second poll.
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	public void setText(SpannableString spannableString) {
		text.setText(spannableString);
	}
}
