/*
 * Level indicator inflated from bu_ptt_image with its time label hidden. While started, it
 * replaces the image every 300 ms with one of six amplitude drawables picked at random. start
 * posts a self-reposting task on a Handler and stop removes it and resets the image to amp1.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarazo.pta.R;

import java.util.Random;

public class SpeakerView extends LinearLayout {
	private static final int POLL_INTERVAL = 300;
	// 成员变量
	protected Context context;
	// 控件相关
	protected ImageView ivNotifier;
	protected TextView tvTime;

	// 时长限制
	protected static final int MAX_COUNT = 3;
	protected int count = MAX_COUNT - 1;
	
	/**
	 * Bound to the looper of the constructing thread, so the image updates run there.
	 */
	private Handler mHandler = new Handler();
	private Random random = new Random();

	/**
	 * Each run updates the image and schedules the next one, so the animation continues until
	 * stop.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			// Levels 0 to 11 reach only amp1 to amp6.
			updateDisplay(random.nextInt(12));
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
 
	public SpeakerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.bu_ptt_image, this);
		ivNotifier = (ImageView) findViewById(R.id.voice_rcd_anim);
		tvTime = (TextView) findViewById(R.id.time_count_down);
		tvTime.setVisibility(GONE);
	}

	/**
	 * Each call starts another chain of posts; stop removes every pending post of the task at
	 * once.
	 */
	public void start() {
		mHandler.postDelayed(mPollTask, POLL_INTERVAL); 
	}

	/**
	 * 停止动画并重置图像
	 */
	public void stop() {
		mHandler.removeCallbacks(mPollTask);
		ivNotifier.setImageResource(R.drawable.amp1); 
	}

	/**
	 *
	 * @param signalEMA
	 *            要显示的音量档位
	 */
	private void updateDisplay(int signalEMA) {
		// Two levels share each image, e.g. 4 and 5 both show amp3; values outside 0 to 11 show
		// amp7.
		switch ((int)signalEMA) {
		case 0:
		case 1:
			ivNotifier.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			ivNotifier.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			ivNotifier.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			ivNotifier.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			ivNotifier.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			ivNotifier.setImageResource(R.drawable.amp6);
			break;
		default:
			ivNotifier.setImageResource(R.drawable.amp7);
			break;
		}
	}

}
