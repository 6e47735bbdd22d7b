/*
 * Drives press-and-hold voice recording: pressing the trigger view shows a RecordDialogFragment,
 * and lifting the finger ends the recording, keeping it or cancelling it depending on how far the
 * finger slid upward. setUp must be called to install the touch listeners; while recording, the
 * root view's listener also watches for the release. The listener is told when recording starts,
 * finishes or is cancelled, and reset clears the flags and start positions between uses.
 */
package com.drarazo.jglh.widget;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.drarazo.jglh.common.audio.OnRecordCompleteListener;
import com.drarazo.jglh.common.audio.RecordDialogFragment;

public class SlingRecordForWindowHelper{
	public static final String TAG = SlingRecordForWindowHelper.class.getSimpleName();	
	
	public static interface OnRecordStatusListener{
		public void onPttStart(final RecordDialogFragment dialog);
		public void onPttFinish();
		public void onPttCancel();
	}
	
	/**
	 * Marks a start position as not yet taken; THRESHOLD_Y is the upward slide in pixels at which
	 * a release cancels instead of keeping the recording.
	 */
	public static double IVALIDE_Y = -10000;
	public static double THRESHOLD_Y = 150d;
	private double startY1 ; //按钮区域
	private double startY2 ; //全屏区域
	private boolean isRecording = false;
	private boolean isRecorded = false;

	private FragmentActivity fragActivity;
	private RecordDialogFragment dialog;
	private View toggerView; //触发按钮
	private View rootView; //全屏触发区域
	private OnRecordStatusListener listener;


	public SlingRecordForWindowHelper(final FragmentActivity fragActivity,final View toggerView,final View rootView,final OnRecordStatusListener listener){
		this.fragActivity = fragActivity;
		this.toggerView = toggerView;
		this.rootView = rootView;
		this.listener = listener;
		reset();
	}
	
	public boolean isRecorded() {
		return isRecorded;
	}

	public void reset(){
		isRecorded = false;
		isRecording = false;
		this.startY1 = IVALIDE_Y;
		this.startY2 = IVALIDE_Y;
	}
	
	public void setOnRecordStatusListener(final OnRecordStatusListener tListener){
		this.listener = tListener;
	}
	
	/**
	 * mark the recording as finished and notify the listener
	 */
	protected void setRecord() {
		// isRecorded stays true until reset or cancelRecord clears it.
		this.isRecorded = true;
		if(null != this.listener){
			this.listener.onPttFinish();
		}
	}
	
	/**
	 * stop recording
	 */
	protected void stopRecord() {
		this.isRecording = false;
		// Dismisses the dialog that startRecording showed; the dialog field is assigned only
		// there.
		this.dialog.dismiss();
	}
	
	/**
	 * show Recording Dialog
	 */
	protected void startRecording() {
		// The flag stops a second press from opening another dialog while one is already showing.
		if (!isRecording) {
			isRecording = true;
			dialog = new RecordDialogFragment();
			dialog.setEnabledGesture(false);
			dialog.setCancelMode();
			dialog.setOnRecordCompleteListener(new OnRecordCompleteListener() {
				@Override
				public void recordCompleted() {
				}
			});
			dialog.show(fragActivity.getSupportFragmentManager(), "record");
			if(null != this.listener){
				this.listener.onPttStart(dialog);
			}
		}
	}
	
	public void cancelRecord() {
		reset();
		if(null != this.listener){
			this.listener.onPttCancel();
		}
	}
	
	public void setUp(){
		this.rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Ignored until a press on the trigger starts recording; returning false leaves
				// the event to the view.
				if(!isRecording) return false;
				
				// startY2 still holds the marker value, so the first event seen while recording
				// becomes the baseline.
				if(startY2 <= IVALIDE_Y + 1){
					startY2 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecord();
					// Example: baseline 400 and release at 200 is a 200 px upward slide, at least
					// 150, so the recording is cancelled; a release at 300 slides 100 and the
					// recording is kept.
					if (startY2 - event.getY() < THRESHOLD_Y) {
						setRecord();
					} else {
						cancelRecord();
					}
				}
				return false;
			}
		});
		
		this.toggerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		this.toggerView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Each press clears the root baseline, so a fresh one is taken for this
					// recording.
					startY2 = IVALIDE_Y;
					startY1 = event.getY();
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					stopRecord();
					// Same threshold rule as the root view, measured in the trigger view's own
					// coordinates from where the press began.
					if (startY1 - event.getY() < THRESHOLD_Y) {
						setRecord();
					} else {
						cancelRecord();
					}
				}
				return false;
			}
		});
	}
	
	
}
