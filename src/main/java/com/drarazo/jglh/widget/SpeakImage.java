/*
 * Recording indicator that inflates bu_ptt_image and, while started, swaps its level image every
 * 300 ms to one of six amplitude drawables picked at random. It also shows a text label that is
 * hidden whenever empty. start schedules a self-reposting task on a Handler; stop removes the
 * task, clears the label, sets config to false and restores amp1.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.pta.R;

import java.util.Random;

public class SpeakImage extends LinearLayout {
	private static final int POLL_INTERVAL = 300;
	private volatile boolean config = true;
	private ImageView voice_rcd_anim;  
	private TextView timeTextView;
	
	/**
	 * Created without a Looper argument, so it posts to the thread that constructed the view.
	 */
	private Handler mHandler = new Handler();
	private Random random = new Random();

	/**
	 * Reposts itself on every run and keeps going until stop removes it; removeCallbacks drops
	 * every pending post of this Runnable.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			// nextInt(12) yields 0 to 11, so only amp1 to amp6 are shown from here.
			updateDisplay(random.nextInt(12));
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
		
	};
 
	public SpeakImage(Context context) {
		this(context,null);
	}

	public SpeakImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	} 

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bu_ptt_image, this);
		voice_rcd_anim = (ImageView)findViewById(R.id.voice_rcd_anim);
		timeTextView = (TextView)findViewById(R.id.time_count_down);
		timeTextView.setVisibility(GONE);
	}

	public void start() {
		setText("");
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}
 
	/**
	 * text must not be null because toString is called on it; an empty string hides the label.
	 */
	public void setText(CharSequence text) {
		timeTextView.setText(text);
		if(StringUtils.isEmpety(text.toString())) 
			timeTextView.setVisibility(GONE);
		else
			timeTextView.setVisibility(VISIBLE);
	}

	 
 
	public void stop() { 
		setConfig(false);
		setText("");
		mHandler.removeCallbacks(mPollTask);
		voice_rcd_anim.setImageResource(R.drawable.amp1); 
	}
 

	public boolean isConfig() {
		return config;
	}

	public void setConfig(boolean config) {
		this.config = config;
	}

	/**
	 * Maps pairs of levels to images: 0–1 amp1, 2–3 amp2, and so on up to 10–11 amp6; any other
	 * value gives amp7. For example, 7 selects amp4.
	 */
	private void updateDisplay(int signalEMA) {
		switch ((int)signalEMA) {
		case 0:
		case 1:
			voice_rcd_anim.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			voice_rcd_anim.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			voice_rcd_anim.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			voice_rcd_anim.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			voice_rcd_anim.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			voice_rcd_anim.setImageResource(R.drawable.amp6);
			break;
		default:
			voice_rcd_anim.setImageResource(R.drawable.amp7);
			break;
		}
	}
 
}
