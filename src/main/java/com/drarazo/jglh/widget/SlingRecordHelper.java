/*
 * Drives a hold-to-record gesture: a press on the trigger view starts the shared AudioRecorder and
 * shows a RecordDialogFragment. A release, seen by the trigger view or by the root view, stops
 * recording. The clip is kept or cancelled depending on how far the finger moved upward. startY1
 * holds the press Y on the trigger view and startY2 the first Y the root view sees while
 * recording. setUp must be called once after construction to install both touch listeners. Results
 * reach the owner through OnRecordStatusListener.
 */
package com.drarazo.jglh.widget;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.drarazo.jglh.common.audio.OnRecordCompleteListener;
import com.drarazo.jglh.common.audio.RecordDialogFragment;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.misc.ToastHolder;
import com.valnotor.codec.AudioRecorder;

import java.io.File;

public class SlingRecordHelper {

	public static final String TAG = SlingRecordHelper.class.getSimpleName();

	/**
	 * Sentinel for an unset start Y; the root listener tests against it plus one rather than for
	 * equality.
	 */
	public static double IVALIDE_Y = -10000;
	/**
	 * Upward travel at or beyond which a release cancels, e.g. press at y=400 and release at y=200
	 * gives 200 >= 150, so the clip is cancelled.
	 */
	public static double THRESHOLD_Y = 150;

	private OnRecordStatusListener listener;
	private FragmentActivity fragActivity;
	private View toggerView;
	private View rootView;
	private RecordDialogFragment dialog;

	/**
	 * Y of the ACTION_DOWN on the trigger view, in that view's coordinates.
	 */
	private double startY1;
	/**
	 * Y of the first event the root listener sees while recording, in root coordinates; each new
	 * press sets it back to the sentinel.
	 */
	private double startY2;

	private boolean isRecording = false;

	/**
	 * Set only by setRecord and cleared by reset; owners read it through isRecorded().
	 */
	private boolean isRecorded = false;
	
	private File pttFile;
	
 	/**
 	 * stopRecord sets this to null, so startRecording and stopRecord fetch the instance again when
 	 * they need it.
 	 */
 	AudioRecorder recorder = null;
	 
	 
	public SlingRecordHelper(FragmentActivity fragActivity, View toggerView, View rootView, OnRecordStatusListener listener) {
		super();
	    this.fragActivity  = fragActivity;
		this.toggerView    = toggerView;
		this.rootView=rootView;
		this.listener = listener;
		recorder = AudioRecorder.getInstance();
		this.reset();
	}

	public boolean isRecorded() {
		return isRecorded;
	}

	public void reset() {
		isRecorded = false;
		isRecording = false;
		startY1 = IVALIDE_Y;
		startY2 = IVALIDE_Y;
	}

	public void setOnRecordStatusListener(OnRecordStatusListener tListener) {
		this.listener = tListener;
	}

	/**
	 * Points pttFile at the cache path, marks the clip as kept and notifies onPttFinish.
	 */
	protected void setRecord() {
		DebugHelper.d(TAG, "set Record");
		pttFile = new File(FileUtil.getRecordCacheFilePath());
		if (pttFile == null) {
			ToastHolder.showErrorToast("录音失败, 未生成音频文件");
		} else {
			isRecorded = true;
			if (this.listener != null) {
				this.listener.onPttFinish();
			}			
		}
	}

	/**
	 * Callers invoke this only while isRecording is true, which happens only after startRecording
	 * has created the dialog it dismisses.
	 */
	protected void stopRecord() {
		this.isRecording = false;
		if(recorder==null)
			recorder = AudioRecorder.getInstance();
		recorder.stop();
		recorder=null;
		dialog.dismiss();
	}

	protected void startRecording() {
		// A repeated ACTION_DOWN during a recording is ignored, so the recorder and the dialog are
		// not started twice.
		if (this.isRecording)
			return;
		this.isRecording = true;
		if(recorder==null)
			recorder = AudioRecorder.getInstance();
		// If the recorder refuses to start, the flag is rolled back, so later UP and CANCEL events
		// skip stopRecord and no dialog is shown.
		if(!recorder.record()) {
			ToastHolder.showErrorToast("录制失败，请检查外部存储");
			this.isRecording = false;
			return;
		}
		dialog = new RecordDialogFragment();
		dialog.setEnabledGesture(false); // 关闭手势导向
		dialog.setCancelMode(); // 设置为纯粹的上滑取消显示录音
		dialog.setOnRecordCompleteListener(new OnRecordCompleteListener() {
			@Override
			public void recordCompleted() {

			}
		});
		dialog.show(fragActivity.getSupportFragmentManager(), "record");
		if (listener != null) {
			listener.onPttStart(dialog);
		}
	}

	/**
	 * 取消录音
	 */
	public void cancelRecord() {
		// Clears isRecorded and both start positions; the recorder is not stopped here, so callers
		// call stopRecord first.
		this.reset();
		if (listener != null) {
			listener.onPttCancel();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setUp() {
		// Sees releases that land outside the trigger view and takes its baseline from the first
		// event during recording. Returning false lets other handlers still receive the events.
		this.rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isRecording) {
					if (startY2 <= IVALIDE_Y + 1) {
						startY2 = event.getY();
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						stopRecord();
						if (startY2 - event.getY() < THRESHOLD_Y) {
							setRecord();
						} else {
							cancelRecord();
						}
					}
				}
				return false;
			}
		});
		
		/*
		 * 空的点击监听使控件可点击，从而收到后续的触摸事件
		 */
		toggerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		toggerView.setOnTouchListener(new View.OnTouchListener() {
			// Press time in milliseconds, used to measure how long the trigger was held.
			long op_startTime=-1;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Clearing startY2 makes the root listener take a fresh baseline for this gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startY2 = IVALIDE_Y;
					startY1 = event.getY();
					op_startTime=System.currentTimeMillis();
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL && isRecording) {
					// A system-cancelled gesture stops the recorder and discards the clip.
					stopRecord();
					cancelRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP && isRecording) {
					stopRecord();
					if (startY1 - event.getY() < THRESHOLD_Y) {
						// The hold time is checked only when the finger moved up at most 5 px or
						// moved down. Under 1000 ms or over 60000 ms the clip is cancelled; e.g.
						// an 800 ms hold without movement is too short. Upward travel between 5
						// and 150 px skips both checks and keeps the clip.
						if (startY1 - event.getY() <= 5 && (System.currentTimeMillis()-op_startTime)<1000){  //过短
							ToastHolder.showErrorToast("录音太短无效");
							cancelRecord();
						}else if (startY1 - event.getY() <= 5 && (System.currentTimeMillis()-op_startTime)>60*1000){  //过长
							ToastHolder.showErrorToast("录音太长无效");
							cancelRecord();
						}else{
							setRecord();
						}
					} else {
						cancelRecord();
					}
				}
				return false;
			}
		});
	}

	/**
	 * onPttStart receives the dialog just shown, onPttFinish follows setRecord, and onPttCancel
	 * follows every discard.
	 */
	public static interface OnRecordStatusListener {
		void onPttFinish();
		void onPttCancel();
		void onPttStart(RecordDialogFragment dialog);
	}

}
