/*
 * Overlay showing the state of a hold-to-record gesture through three bars: recording with an
 * animated volume image, release to cancel, and too short. show makes it visible on the recording
 * bar, records the start time, starts the 300 ms random volume animation and calls onStart. The
 * owner then forwards touch events to onTouchEventDo, which compares them with the window position
 * of the listener's getRcdView. flag moves to FLAG_CANCEL on an accepted press and back on
 * release. On release, the window stops and reports cancel, short or stop.
 */
package com.drarazo.jglh.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WMRcrdWindow extends RelativeLayout {

	private static final int POLL_INTERVAL = 300;
	/**
	 * FLAG_RECORDING waits for an accepted press; FLAG_CANCEL means a press was accepted and the
	 * next UP will be handled.
	 */
	private static final int FLAG_RECORDING = 1;
	private static final int FLAG_CANCEL = 2;
	private Handler mHandler = new Handler();
	private View rcdBar;
	private ImageView volume;
	private View delBar;
	private View shortBar;
	private WMRcrdListenser wmRcrdListenser;
	private int flag = FLAG_RECORDING;
	/**
	 * show(View) and delBarCancel walk this list so that at most one bar is visible.
	 */
	private List<View> toggerViews = new ArrayList<View>();
	private Random random=new Random();
	
	/**
	 * start sets the first value and stop the second; isTimeTooShort compares them.
	 */
	private long startVoiceT, endVoiceT;

	private Runnable mPollTask = new Runnable() {
		public void run() {
			updateDisplay(random.nextInt(12));
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	public WMRcrdWindow(Context context) {
		this(context,null);
	}

	public WMRcrdWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	} 
	
	public void setWMRcrdListenser(WMRcrdListenser wmRcrdListenser) {
		this.wmRcrdListenser = wmRcrdListenser;
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.voice_rcd_hint_window, this);
		this.volume		= (ImageView) findViewById(R.id.volume);
		this.rcdBar 	= findViewById(R.id.voice_rcd_hint_rcding);
		this.delBar 	= findViewById(R.id.del_re);
		this.shortBar 	= findViewById(R.id.voice_rcd_hint_tooshort);

		toggerViews.clear();
		toggerViews.add(rcdBar);
		toggerViews.add(delBar);
		toggerViews.add(shortBar);
	}

	public boolean isShowing() { 
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		this.show(rcdBar);
		this.start();
	}
	
	/**
	 * Hides the window and every bar.
	 */
	public void hind() {
		setVisibility(View.GONE);
		for (View v : toggerViews) {
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Bars are matched by id, so the three bars need distinct ids.
	 */
	private void show(View id) {
		if (!isShowing()) {
			setVisibility(View.VISIBLE);
		}
		
		for (View v : toggerViews) {
			if (v.getId() == id.getId()) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the recording bar like show(rcdBar) but leaves the window's own visibility unchanged.
	 */
	private void delBarCancel() {
		for (View v : toggerViews) {
			if (v.getId() == rcdBar.getId()) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	public void onTouchEventDo(MotionEvent event) { 
		// Without an external storage directory the window shows a toast, hides, and ignores the
		// event.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(getContext(), "无 SCcard 无法录音！", Toast.LENGTH_LONG).show();
			hind();
		} else {
			float event_y=event.getY();
			float event_x=event.getX();
			// If there is no listener or no record view, rect stays at zero, and any positive
			// coordinate counts as below and right of it.
			int rect[] = new int[2];
			if (wmRcrdListenser != null && wmRcrdListenser.getRcdView() != null) {
				wmRcrdListenser.getRcdView().getLocationInWindow(rect);
			}
			int btn_rc_Y = rect[1];
			int btn_rc_X = rect[0];
			Log.w("event_y..", event_y + ">>>>" + btn_rc_Y);
			// A press is accepted only when it lies below and right of the view's top-left corner,
			// e.g. view at (40, 900) and press at (100, 950).
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == FLAG_RECORDING) {
				if(event_y>btn_rc_Y && event_x>btn_rc_X){
					show(rcdBar);
					flag = FLAG_CANCEL;
				} 
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == FLAG_CANCEL) {
				// stop runs first so endVoiceT is set before isTimeTooShort reads it.
				stop();
				// A release above the view's top edge cancels the recording.
				if (event_y < btn_rc_Y) {
					if (wmRcrdListenser != null) 
						wmRcrdListenser.onCancel();
					flag = FLAG_RECORDING;
				} else {
					// stop has already hidden the window, so show(shortBar) makes it visible again
					// for one second.
					if (isTimeTooShort()) { //太短
						if (wmRcrdListenser != null) 
							wmRcrdListenser.onShort();
	
						show(shortBar);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								hind();
							}
						}, 1000);
					} else {
						// 录音成功
						if (wmRcrdListenser != null) 
							wmRcrdListenser.onStop();
					}
					flag = FLAG_RECORDING;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event_y < btn_rc_Y) {
					show(delBar);
				} else {
					delBarCancel();
				}
			}
		}
	}
	
	private void start() {
		startVoiceT = System.currentTimeMillis();
		mHandler.postDelayed(mPollTask, POLL_INTERVAL); 
		if (wmRcrdListenser != null) {
			wmRcrdListenser.onStart();
		}
	}

	/**
	 * 停止动画、重置图像并隐藏窗口
	 */
	private void stop() {
		endVoiceT = System.currentTimeMillis();  //后面要用到
		// Removing the task stops the volume animation.
		mHandler.removeCallbacks(mPollTask); 
		volume.setImageResource(R.drawable.amp1); 
		hind();
	}

	/**
	 * For example, a start at t and a stop at t+800 give 800 < 1000, which counts as too short.
	 */
	private boolean isTimeTooShort() {
		Log.e("TAG>>>>", (endVoiceT - startVoiceT) + "..........");
		return endVoiceT - startVoiceT < 1000;
	}

	/**
	 *
	 * @param signalEMA
	 *            要显示的音量档位
	 */
	private void updateDisplay(int signalEMA) {
		// Levels 0 to 11 map in pairs to amp1 to amp6, and any other value maps to amp7.
		switch (signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * getRcdView supplies the anchor view for the position checks. onStart is called from show,
	 * and the other three from an accepted release.
	 */
	public static interface WMRcrdListenser {

		public View getRcdView();

		public void onStart();
		public void onCancel();
		public void onShort();
		public void onStop(); 

	}
	
}
